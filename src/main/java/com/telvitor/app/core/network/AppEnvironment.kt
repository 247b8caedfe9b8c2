/*
 * Where the panel server is. The system properties telvitor.panel.url and telvitor.panel.token
 * are the settings; the URL defaults to a panel on this machine.
 */
package com.telvitor.app.core.network

object AppEnvironment {
    /** Base URL of the panel, without a trailing slash. */
    val panelBaseUrl: String
        get() = (System.getProperty("telvitor.panel.url") ?: "http://127.0.0.1:8480").trimEnd('/')

    /** Sent as X-App-Token on relayed catalog calls. */
    val panelAppToken: String
        get() = System.getProperty("telvitor.panel.token") ?: ""
}
