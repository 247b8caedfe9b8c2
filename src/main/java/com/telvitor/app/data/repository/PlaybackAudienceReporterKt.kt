/*
 * Throttle rule for audience reports: forced calls always pass, and any other call needs a minute
 * since the last send.
 */
package com.telvitor.app.data.repository

/** Intervalo mínimo de 1 minuto entre envios, salvo quando forçado. */
private const val MIN_AUDIENCE_REPORT_INTERVAL_MS = 60_000L

/** Limita envios periódicos; com force o envio é sempre permitido. */
fun shouldSendAudienceReport(lastReportMs: Long, nowMs: Long, force: Boolean): Boolean {
    if (force) return true
    // For example, last 1_000 and now 61_000 give 60_000, which meets the limit.
    return (nowMs - lastReportMs) >= MIN_AUDIENCE_REPORT_INTERVAL_MS
}
