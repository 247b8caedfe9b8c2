/*
 * Stores player settings in one private SharedPreferences file. The screen format goes under a
 * per-profile key, and all letterbox bars share a single "bars" string that BarsCache parses and
 * rewrites.
 */
package com.telvitor.app.ui.player

import android.content.Context
import android.content.SharedPreferences

/**
 * Preferências locais do player: formato de tela por `profileId` e cache das barras de
 * letterbox por chave. Falhas de leitura ou escrita são ignoradas.
 */
internal class PlayerFormatPrefs(context: Context, private val profileId: String) {
    private val prefs = context.applicationContext.getSharedPreferences("telvitor_player_format", Context.MODE_PRIVATE)

    /**
     * Any exception while parsing or looking up gives null.
     */
    fun cachedBars(key: String): LetterboxBars? = runCatching { BarsCache.parse(prefs.getString("bars", null))[key] }.getOrNull()

    fun saveBars(
        key: String,
        bars: LetterboxBars,
    ) {
        @Suppress("TooGenericExceptionCaught")
        runCatching {
            // Read-modify-write of the whole cache string; apply saves it asynchronously.
            prefs.edit()
                .putString("bars", BarsCache.put(prefs.getString("bars", null), key, bars))
                .apply()
        }
    }

    /**
     * Only a thrown exception falls back to ORIGINAL; a missing entry is passed to
     * ScreenFormat.fromKey as null.
     */
    fun getFormat(): ScreenFormat = runCatching { ScreenFormat.fromKey(prefs.getString("format_$profileId", null)) }.getOrDefault(ScreenFormat.ORIGINAL)

    fun setFormat(value: ScreenFormat) {
        @Suppress("TooGenericExceptionCaught")
        runCatching { prefs.edit().putString("format_$profileId", value.key).apply() }
    }
}
