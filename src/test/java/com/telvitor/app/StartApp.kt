package com.telvitor.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.telvitor.stubs.FakeAndroidKeyStore
import com.telvitor.stubs.StandIns
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The app's start: the stand-ins, then MainActivity under Robolectric on a TV-sized screen. With no
 * stored session it goes from the splash to the welcome screen; once the splash has passed this
 * prints the texts on the screen and saves a screenshot to target/start-screen.png. It stores no
 * session and passes no sign-in check.
 *
 * Run: `mvn -B -q test-compile exec:java -Dexec.mainClass=com.telvitor.app.StartAppKt -Dexec.classpathScope=test`
 * or `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = TV_SCREEN)
class StartApp {
    @get:Rule val compose = ComposeHost.activityRule()

    @Test fun start() {
        FakeAndroidKeyStore.install()
        StandIns.start()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitFor("the splash to pass") { screenTexts(compose).let { it.isNotEmpty() && "TELVITOR" !in it } }
            compose.waitForIdle()
            println("Screen texts:")
            screenTexts(compose).forEach { println("  $it") }
            scenario.onActivity { println("Screenshot: " + screenshot(it.window.decorView, File("target/start-screen.png")).absolutePath) }
        }
    }
}

/** A 960x540 television screen. */
const val TV_SCREEN = "w960dp-h540dp-land-television-mdpi"

/** Every text on the screen, in semantics order. */
fun screenTexts(compose: ComposeTestRule): List<String> =
    runCatching {
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
    }.getOrDefault(emptyList())

/** Runs the main looper (and with it the app's clock) until [cond] holds, for at most [seconds]. */
fun waitFor(what: String, seconds: Long = 30, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(10)
    }
}

/** [waitFor], telling what was on the screen when it timed out. */
fun waitOn(compose: ComposeTestRule, what: String, seconds: Long = 30, cond: () -> Boolean) =
    try { waitFor(what, seconds, cond) } catch (e: IllegalStateException) { throw IllegalStateException("${e.message}; screen: ${screenTexts(compose)}") }

/** Presses and releases each remote key in [codes] on MainActivity, as a user's remote would. */
fun pressKeys(compose: ComposeTestRule, scenario: ActivityScenario<MainActivity>, vararg codes: Int) = codes.forEach { code ->
    scenario.onActivity { it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code)); it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code)) }
    compose.waitForIdle()
}

/** With a stored session: waits for bootstrap to reach home, skipping the first visit's taste onboarding. */
fun waitForHome(compose: ComposeTestRule) {
    waitOn(compose, "home after bootstrap", seconds = 60) { screenTexts(compose).let { "Mais informações" in it || "Pular" in it } }
    if ("Pular" in screenTexts(compose)) {
        compose.onNodeWithText("Pular").performClick()
        waitOn(compose, "home", seconds = 60) { "Mais informações" in screenTexts(compose) }
    }
}

/** Draws [view] into a PNG file. */
fun screenshot(view: View, file: File): File {
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    file.parentFile?.mkdirs()
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}

fun main() {
    System.setProperty("robolectric.usePreinstrumentedJars", "false")
    val result = JUnitCore.runClasses(StartApp::class.java)
    result.failures.forEach { println(it.trace) }
    System.exit(if (result.wasSuccessful()) 0 else 1)
}
