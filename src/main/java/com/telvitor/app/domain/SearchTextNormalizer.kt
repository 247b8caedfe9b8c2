/*
 * Normalizes text for search matching: it lowercases, trims and, for non-ASCII input, removes
 * accent marks.
 */
package com.telvitor.app.domain

import java.text.Normalizer

private val DIACRITIC_MARKS = Regex("\\p{Mn}+")

fun normalizeSearchText(text: String): String {
    val isAscii = text.all { it.code < 128 }
    // Pure ASCII has no accents, so decomposition is skipped; "Ação " becomes "acao".
    if (isAscii) {
        return text.lowercase().trim()
    }

    // Decompose accented characters and strip the combining marks
    return Normalizer.normalize(text, Normalizer.Form.NFD)
        .replace(DIACRITIC_MARKS, "")
        .lowercase()
        .trim()
}
