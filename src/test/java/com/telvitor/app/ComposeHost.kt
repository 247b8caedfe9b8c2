package com.telvitor.app

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf

/**
 * createComposeRule() hosts the content in a ComponentActivity, which the app's manifest does not
 * declare (a debug build gets it from ui-test-manifest): register it with Robolectric's package
 * manager before the rule starts it.
 */
object ComposeHost {
    fun rules(compose: ComposeContentTestRule): TestRule = RuleChain.outerRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                val context = ApplicationProvider.getApplicationContext<android.content.Context>()
                shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
                base.evaluate()
            }
        }
    }.around(compose)

    /**
     * [resumeOnMain]: a StandardTestDispatcher as the effect context, so a coroutine of
     * rememberCoroutineScope that comes back from another dispatcher resumes on the main thread,
     * as on a device, not on the thread it came back from.
     */
    @OptIn(ExperimentalTestApi::class)
    fun rule(resumeOnMain: Boolean = false): ComposeContentTestRule =
        if (resumeOnMain) createComposeRule(StandardTestDispatcher()) else createComposeRule()

    /**
     * For an activity the test launches, such as MainActivity: its composition and effects run on
     * the main looper, as on a device, so an effect that comes back from a database or network
     * thread navigates on the main thread.
     */
    @OptIn(ExperimentalTestApi::class)
    fun activityRule(): ComposeTestRule = createEmptyComposeRule(Dispatchers.Main)
}
