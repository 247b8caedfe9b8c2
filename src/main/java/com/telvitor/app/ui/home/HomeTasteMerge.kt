/*
 * Merges a remote taste hint into the local taste profile, replacing both genre vectors and the
 * signal count only when the hint is richer.
 */
package com.telvitor.app.ui.home

import com.telvitor.app.ui.moment.GenreFamily
import com.telvitor.app.ui.moment.ProfileTaste

object HomeTasteMerge {
    /**
     * Mescla o hint ao perfil local quando aquele é mais rico
     * (`signals` do hint > `signalCount` local). Sem `familyAffinity` válido o hint inteiro é ignorado.
     */
    fun withHint(local: ProfileTaste, hint: TasteHint?): ProfileTaste = run {
        // An equal count keeps the local profile, for example 12 hint signals against 12 local
        // ones.
        if (hint == null || hint.signals <= local.signalCount) return@run local
        val long = vec(hint.long)
        if (long.isEmpty()) return@run local
        local.copy(familyAffinity = long, recentAffinity = vec(hint.recent), signalCount = hint.signals)
    }

    private fun vec(raw: Map<String, Double>): Map<GenreFamily, Double> =
        raw.mapNotNull { (key, value) ->
            val family = runCatching { GenreFamily.valueOf(key) }.getOrNull()
            // Unknown genre names and non-positive weights are dropped, and the rest is clamped,
            // so 1.4 becomes 1.0.
            if (family == null || value <= 0.0) null else family to value.coerceIn(0.0, 1.0)
        }.toMap()
}
