/*
 * Checks that DeviceIdProvider returns six colon-separated pairs of uppercase hex digits, and that
 * a second provider on the same context returns the same id, so the id outlives the instance that
 * made it.
 */
package com.telvitor.app.core.device

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The id sent as "mac" is MAC-style and the same on every start. */
@RunWith(RobolectricTestRunner::class)
class DeviceIdProviderTest {
    @Test
    fun deviceIdIsKeptAcrossStarts() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val first = DeviceIdProvider(context).getOrCreateDeviceId()
        assertTrue(first, first.matches(Regex("([0-9A-F]{2}:){5}[0-9A-F]{2}")))
        assertEquals(first, DeviceIdProvider(context).getOrCreateDeviceId())
    }
}
