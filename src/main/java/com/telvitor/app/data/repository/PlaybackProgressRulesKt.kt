/*
 * Holds pure thresholds and predicates for progress saving, the continue-watching list and
 * completion. The audience reporter uses the entry rule to gate its reports and the completion
 * rule to flag them.
 */
package com.telvitor.app.data.repository

/** Salvar progresso no máximo a cada 10 segundos durante a reprodução. */
const val PROGRESS_SAVE_INTERVAL_MS = 10_000L

/** Quantidade máxima de itens exibidos em "Continuar assistindo". */
const val MAX_CONTINUE_WATCHING_ITEMS = 8

/** Entrar em "Continuar assistindo" após 60s assistidos ou 2% do conteúdo. */
const val MIN_WATCH_SECONDS_FOR_ENTRY = 60L
const val MIN_PERCENT_FOR_ENTRY = 0.02f

/** Considerar assistido ao chegar em 95% ou restar 3 minutos. */
const val COMPLETION_PERCENT_THRESHOLD = 0.95f
const val COMPLETION_REMAINING_MS_THRESHOLD = 3L * 60L * 1000L

/** Calcula o percentual normalizado para progress bar (0..1). */
fun computeProgressPercent(positionMs: Long, durationMs: Long): Float {
    if (durationMs <= 0) return 0f
    // Clamping makes negative positions read as 0 and positions past the end read as 1.
    return (positionMs.toFloat() / durationMs.toFloat()).coerceIn(0f, 1f)
}

/** Regra de entrada em "Continuar assistindo". */
fun shouldEnterContinueWatching(positionMs: Long, durationMs: Long): Boolean {
    val watchedSeconds = positionMs / 1000
    val percent = computeProgressPercent(positionMs, durationMs)
    // Either condition is enough. For example, 30 s into a 20-minute video (1_200_000 ms) is 2.5%,
    // so it enters before the 60-second mark.
    return watchedSeconds >= MIN_WATCH_SECONDS_FOR_ENTRY || percent >= MIN_PERCENT_FOR_ENTRY
}

/**
 * Regra de conclusão: a partir de 95% assistidos, ou faltando até 3 min (quando duração for longa).
 * Em conteúdos curtos (até 3 min), apenas o percentual decide — caso contrário reprodução curta seria
 * marcada como assistida desde o primeiro instante (remaining < duração).
 */
fun isPlaybackCompleted(positionMs: Long, durationMs: Long): Boolean {
    if (durationMs <= 0) return false
    val percent = computeProgressPercent(positionMs, durationMs)
    if (percent >= COMPLETION_PERCENT_THRESHOLD) return true
    if (durationMs <= COMPLETION_REMAINING_MS_THRESHOLD) return false
    val remaining = durationMs - positionMs
    // For example, a 20-minute video at 1_020_000 ms has 180_000 ms left, so it counts as
    // completed at 85%. A negative remainder cannot get here, because such positions clamp to 100%
    // above.
    return remaining in 0..COMPLETION_REMAINING_MS_THRESHOLD
}
