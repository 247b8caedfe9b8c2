/*
 * Turns a stored session's expiry string into what the account card shows: a plan label, a
 * dd/MM/yyyy date, whole days left and an expired flag. Both formatters are file-level values
 * shared by every call.
 */
package com.telvitor.app.ui.profile

import com.telvitor.app.core.security.StoredSession
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Parses the stored text as UTC, e.g. "2030-01-15 12:00:00".
 */
private val VENCIMENTO_FORMAT =
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }

/**
 * Formats in the device's default time zone, so near midnight the shown day can differ from the
 * UTC day stored.
 */
private val VENCIMENTO_DISPLAY_FORMAT = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

/**
 * Deriva label ("Avaliação gratuita" / "Plano Telvitor"), data legível (dd/MM/yyyy)
 * e dias restantes do vencimento guardado.
 */
internal fun buildPlanoInfo(session: StoredSession?): PlanoInfo {
    // No session yields empty texts, no day count and never expired.
    if (session == null) return PlanoInfo(label = "", dataValidadeDisplay = "", diasRestantes = null, expirado = false)
    val label = if (session.teste) "Avaliação gratuita" else "Plano Telvitor"
    val vencimento = session.vencimento
    if (vencimento.isBlank()) {
        return PlanoInfo(label = label, dataValidadeDisplay = "Não informado pelo painel", diasRestantes = null, expirado = false)
    }
    val timestamp = try {
        VENCIMENTO_FORMAT.parse(vencimento)?.time
    } catch (_: Exception) {
        null
    }
    if (timestamp == null) {
        return PlanoInfo(label = label, dataValidadeDisplay = vencimento, diasRestantes = null, expirado = false)
    }
    val restante = timestamp - System.currentTimeMillis()
    // Exactly zero milliseconds left already counts as expired.
    val expirado = restante <= 0L
    // toDays truncates, so 36 hours left gives 1 and 20 hours gives 0; past dates are clamped to
    // 0.
    val dias = TimeUnit.MILLISECONDS.toDays(restante).coerceAtLeast(0).toInt()
    return PlanoInfo(
        label = label,
        dataValidadeDisplay = VENCIMENTO_DISPLAY_FORMAT.format(Date(timestamp)),
        diasRestantes = dias,
        expirado = expirado,
    )
}
