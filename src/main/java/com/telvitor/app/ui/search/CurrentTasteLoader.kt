/*
 * Reads the current profile taste, turning any failure into null so callers never see an
 * exception.
 */
package com.telvitor.app.ui.search

import com.telvitor.app.ui.moment.ProfileTaste

/** Carrega o gosto atual de forma segura (null se a leitura falhar). */
internal class CurrentTasteLoader(
    private val personalization: SearchPersonalization,
) {
    suspend fun load(): ProfileTaste? =
        runCatching { personalization.taste() }.getOrNull()
}
