/*
 * Holds a playback event reply; isOk requires status exactly "ok".
 */
package com.telvitor.app.core.model

data class PlaybackEventResponse(
    val status: String? = null,
) {
    val isOk: Boolean
        get() = status == "ok"
}
