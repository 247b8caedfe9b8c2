/*
 * Starts the stand-ins for the app's outside servers in this JVM: the panel (PanelStandIn), the
 * content server (ContentStandIn) and TMDb (TmdbStandIn), each on 127.0.0.1 on a free port, and
 * points the app's settings at them (System properties telvitor.panel.url and telvitor.tmdb.url;
 * the content server's URL goes into a session's dns). Tests call StandIns.start(); main() starts
 * them for a manual run and prints their URLs.
 */
package com.telvitor.stubs

object StandIns {
    private var panel: PanelStandIn? = null
    private var content: ContentStandIn? = null
    private var tmdb: TmdbStandIn? = null

    /** Panel base URL, without a trailing slash (what AppEnvironment.panelBaseUrl reads). */
    val panelUrl: String get() = checkNotNull(panel) { "StandIns.start() first" }.url

    /** Content server base URL: what a stored session's dns holds. */
    val contentUrl: String get() = checkNotNull(content) { "StandIns.start() first" }.url

    /** TMDb API base URL, ending in /3/ (its images are under the same host, /t/p/...). */
    val tmdbUrl: String get() = checkNotNull(tmdb) { "StandIns.start() first" }.url + "/3/"

    /** The content server's account. */
    val username: String get() = checkNotNull(content) { "StandIns.start() first" }.username
    val password: String get() = checkNotNull(content) { "StandIns.start() first" }.password

    /** Starts the three servers once and sets the settings that point the app at them. */
    @Synchronized
    fun start(): StandIns {
        if (panel == null) {
            val c = ContentStandIn()
            content = c
            tmdb = TmdbStandIn()
            panel = PanelStandIn(c)
        }
        System.setProperty("telvitor.panel.url", panelUrl)
        System.setProperty("telvitor.tmdb.url", tmdbUrl)
        return this
    }

    /** The device id (mac) the app last sent to a panel route, e.g. "auth" or "auth&action=config". */
    fun lastPanelMac(route: String): String? = checkNotNull(panel) { "StandIns.start() first" }.lastMac(route)

    /** Queues a panel message (get_mac_message) for one device id, or "*" for every device. */
    fun postMacMessage(title: String, message: String, mac: String = "*") {
        checkNotNull(panel) { "StandIns.start() first" }.postMessage(title, message, mac)
    }
}

fun main() {
    StandIns.start()
    println("panel   ${StandIns.panelUrl}")
    println("content ${StandIns.contentUrl}  (account ${StandIns.username} / ${StandIns.password})")
    println("tmdb    ${StandIns.tmdbUrl}")
    Thread.currentThread().join()
}
