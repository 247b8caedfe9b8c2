/*
 * Runs ClockSkewMonitor's device clock check against one fixed constant.
 */
package com.telvitor.app.navigation

import com.telvitor.app.core.network.ClockSkewMonitor

internal suspend fun checkClockSkew() {
    ClockSkewMonitor.checkDeviceClockAgainstBuildTime(1795823856326L)
}
