/*
 * Implements KeyValueStore over a private SharedPreferences file with the given name, opened
 * through the application context.
 */
package com.telvitor.app.data.profile

import android.content.Context

/**
 * Implementação de [KeyValueStore] usando SharedPreferences.
 */
class SharedPrefsKeyValueStore(context: Context, name: String) : KeyValueStore {
    private val sp = context.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE)

    override fun getString(key: String): String? = sp.getString(key, null)
    override fun putString(key: String, value: String?) {
        // A null value removes the key, so a later getString returns null, and apply writes
        // asynchronously.
        sp.edit().apply { if (value == null) remove(key) else putString(key, value) }.apply()
    }
    override fun getBoolean(key: String, default: Boolean): Boolean = sp.getBoolean(key, default)
    override fun putBoolean(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }
}
