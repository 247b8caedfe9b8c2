/*
 * The device id sent to the panel as "mac": made once as random MAC-style text and kept in
 * SharedPreferences, so it stays the same across starts.
 */
package com.telvitor.app.core.device

import android.content.Context
import kotlin.random.Random

class DeviceIdProvider(context: Context) {
    private val prefs = context.getSharedPreferences("telvitor_device", Context.MODE_PRIVATE)

    fun getOrCreateDeviceId(): String {
        prefs.getString(KEY_ID, null)?.let { return it }
        val id = Random.nextBytes(6).joinToString(":") { "%02X".format(it) }
        prefs.edit().putString(KEY_ID, id).commit()
        return id
    }

    private companion object {
        const val KEY_ID = "device_id"
    }
}
