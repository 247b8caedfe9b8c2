/*
 * Keeps the mini-banner switch in Compose state backed by a private preferences file, so
 * composables that read enabled recompose when set or toggle changes it. init must run first:
 * before it, sp is null and set only updates memory without saving.
 */
package com.telvitor.app.core

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * ON/OFF do "mini-banner" no topo do app.
 *
 * A escolha do usuário é persistida em SharedPreferences. Enquanto nunca houve
 * escolha, o mini-banner fica desligado.
 */
object MiniBannerPrefs {

    private const val FILE = "telvitor_ui"
    private const val KEY = "mini_banner"

    private var sp: SharedPreferences? = null

    // Escolha explícita do usuário; null quando nunca foi definida.
    private var explicit: Boolean? by mutableStateOf(null)

    val enabled: Boolean
        get() = resolve(explicit)

    fun resolve(explicit: Boolean?): Boolean = explicit ?: false

    fun init(context: Context) {
        val prefs = context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)
        sp = prefs
        // The default of true is never used because contains is checked first; an absent key
        // leaves explicit null, which resolve turns into false.
        explicit = if (prefs.contains(KEY)) prefs.getBoolean(KEY, true) else null
    }

    fun toggle() {
        set(!enabled)
    }

    fun set(value: Boolean) {
        explicit = value
        sp?.edit()?.putBoolean(KEY, value)?.apply()
    }
}
