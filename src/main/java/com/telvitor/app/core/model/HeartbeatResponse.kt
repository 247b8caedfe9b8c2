/*
 * Heartbeat reply; isOk needs status exactly "ok", so null fails.
 */
package com.telvitor.app.core.model

data class HeartbeatResponse(
    val status: String? = null,   // "ok" quando bem-sucedido
    val mac: String? = null
) {
    fun isOk() = status == "ok"
}
