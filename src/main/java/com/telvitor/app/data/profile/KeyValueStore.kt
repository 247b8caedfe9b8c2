/*
 * The small key-value store the profile classes persist into; a null string removes the key.
 */
package com.telvitor.app.data.profile

interface KeyValueStore {
    fun getString(key: String): String?
    fun putString(key: String, value: String?)
    fun getBoolean(key: String, default: Boolean): Boolean
    fun putBoolean(key: String, value: Boolean)
}
