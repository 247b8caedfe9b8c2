/*
 * Checks TrialAttemptTracker's flag: a fresh one reports no interruption, markStarted makes a new
 * instance report one, and markResolved clears it. Each step builds a new instance, so the flag
 * has to be stored outside the object.
 */
package com.telvitor.app.core.device

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A trial attempt started and never resolved is seen as interrupted by the next start. */
@RunWith(RobolectricTestRunner::class)
class TrialAttemptTrackerTest {
    @Test
    fun startedAttemptIsInterruptedUntilResolved() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        assertFalse(TrialAttemptTracker(context).wasInterrupted())
        TrialAttemptTracker(context).markStarted()
        assertTrue(TrialAttemptTracker(context).wasInterrupted())
        TrialAttemptTracker(context).markResolved()
        assertFalse(TrialAttemptTracker(context).wasInterrupted())
    }
}
