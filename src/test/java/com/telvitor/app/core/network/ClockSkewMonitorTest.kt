package com.telvitor.app.core.network

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** A device clock set before the build time raises the flag the login and home dialogs read. */
class ClockSkewMonitorTest {
    @Test
    fun clockBeforeTheBuildIsFlaggedAndAClockAfterItIsNot() {
        val now = System.currentTimeMillis()
        ClockSkewMonitor.checkDeviceClockAgainstBuildTime(now + 86_400_000L)
        assertTrue(ClockSkewMonitor.clockLikelyWrong.value)
        ClockSkewMonitor.checkDeviceClockAgainstBuildTime(now - 86_400_000L)
        assertFalse(ClockSkewMonitor.clockLikelyWrong.value)
    }
}
