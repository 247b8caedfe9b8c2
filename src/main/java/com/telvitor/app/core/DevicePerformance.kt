/*
 * Decides once whether the device counts as low-end and lets callers scale animation time and
 * request concurrency from that flag. init must run before the helpers are read; until then
 * isLowEnd stays false, so every helper returns its high-end value.
 */
package com.telvitor.app.core

import android.app.ActivityManager
import android.content.Context
import android.os.Build

/**
 * Adaptive performance policy.
 *
 * Classifies the device at startup and exposes toggles the rest of the app
 * consults so that low-end devices stay responsive while high-end devices
 * keep full polish.
 *
 * Every helper short-circuits on [isLowEnd].
 */
object DevicePerformance {

    /**
     * Volatile so a flag written by init on one thread is visible to readers on other threads.
     */
    @Volatile
    var isLowEnd: Boolean = false
        private set

    /** Classify the device. Falls back to high-end when anything fails. */
    fun init(context: Context) {
        isLowEnd = runCatching {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val mem = ActivityManager.MemoryInfo()
            am.getMemoryInfo(mem)
            // Any single criterion makes the device low-end. totalMem is in bytes, so dividing by
            // 1024*1024 gives MiB: 2147483648 bytes becomes 2048, which is at most 2100 and marks
            // the device low-end. A memoryClass of 0 is not counted, because the range starts at
            // 1.
            classify(
                isLowRam = am.isLowRamDevice,
                memoryClassMb = am.memoryClass,
                sdkInt = Build.VERSION.SDK_INT,
                cpuCount = Runtime.getRuntime().availableProcessors(),
                totalMemMb = mem.totalMem / (1024 * 1024),
            )
        }.getOrDefault(false)
    }

    /** Pure classification policy. */
    fun classify(
        isLowRam: Boolean,
        memoryClassMb: Int,
        sdkInt: Int,
        cpuCount: Int,
        totalMemMb: Long = Long.MAX_VALUE,
    ): Boolean =
        isLowRam ||
            memoryClassMb in 1..128 ||
            sdkInt < Build.VERSION_CODES.O ||
            cpuCount <= 2 ||
            totalMemMb <= 2100

    /** Animation duration to use: full on high-end, fast 0ms cut on low-end. */
    fun fadeMs(ms: Int): Int = if (isLowEnd) 0 else ms

    /**
     * How many Home rows to warm concurrently. Caps the simultaneous API burst
     * on weak devices.
     */
    val homeRowConcurrency: Int
        get() = if (isLowEnd) 2 else 4
}
