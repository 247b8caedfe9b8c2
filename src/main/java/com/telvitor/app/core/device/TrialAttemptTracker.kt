/*
 * Remembers, across a process death, that a free-trial creation was started and not resolved, so
 * the trial screen can look up the account it may have created.
 */
package com.telvitor.app.core.device

import android.content.Context

class TrialAttemptTracker(context: Context) {
    private val prefs = context.getSharedPreferences("telvitor_trial_attempt", Context.MODE_PRIVATE)

    fun markStarted() {
        prefs.edit().putBoolean(KEY_PENDING, true).commit()
    }

    fun markResolved() {
        prefs.edit().putBoolean(KEY_PENDING, false).commit()
    }

    fun wasInterrupted(): Boolean = prefs.getBoolean(KEY_PENDING, false)

    private companion object {
        const val KEY_PENDING = "attempt_pending"
    }
}
