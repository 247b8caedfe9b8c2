/*
 * Flags a device clock that is set before the app's build time, which cannot be right; login and
 * home show a dialog while the flag is up.
 */
package com.telvitor.app.core.network

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object ClockSkewMonitor {
    private val _clockLikelyWrong = MutableStateFlow(false)
    val clockLikelyWrong: StateFlow<Boolean> = _clockLikelyWrong.asStateFlow()

    fun checkDeviceClockAgainstBuildTime(buildTimeMs: Long) {
        _clockLikelyWrong.value = System.currentTimeMillis() < buildTimeMs
    }
}
