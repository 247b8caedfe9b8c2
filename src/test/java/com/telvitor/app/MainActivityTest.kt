/*
 * Drives MainActivity end to end under Robolectric with the TV_SCREEN qualifiers, taking each next
 * step only once the text it expects is on screen. One test starts with the default test
 * Application and follows welcome, then login, to the panel's refusal, then checks that no session
 * was stored. The other swaps in SignedInApp so a session exists before start-up, then walks from
 * home into a movie's details and on to PlayerActivity by remote key presses, and checks the
 * intent that starts the player.
 */
package com.telvitor.app

import android.content.Intent
import android.view.KeyEvent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.telvitor.app.core.model.AuthResponse
import com.telvitor.app.core.security.SecureSessionStore
import com.telvitor.app.ui.player.PlayerActivity
import com.telvitor.stubs.FakeAndroidKeyStore
import com.telvitor.stubs.StandIns
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** From the start: MainActivity through the NavHost. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV_SCREEN)
class MainActivityTest {
    // The stand-ins run from the test Application (robolectric.properties, or SignedInApp below).
    @get:Rule val compose = ComposeHost.activityRule()
    /**
     * The getter reads the application context on each access; the TelvitorApp type gives the test
     * access to authRepository.
     */
    private val app: TelvitorApp get() = ApplicationProvider.getApplicationContext()

    private fun texts() = screenTexts(compose)

    /**
     * Binds the shared waitOn to this class's compose rule, with 30 seconds as the default limit.
     */
    private fun waitOn(what: String, seconds: Long = 30, cond: () -> Boolean) = waitOn(compose, what, seconds, cond)

    @Test fun withoutSessionWelcomeThenLoginIsRefusedByThePanel() {
        ActivityScenario.launch(MainActivity::class.java).use {
            waitOn("the welcome screen") { "NÃO — JÁ TENHO CONTA" in texts() }
            compose.onNodeWithText("NÃO — JÁ TENHO CONTA").performClick()
            waitOn("the login screen") { "ENTRAR" in texts() }
            // The first two editable nodes, in tree order, take username and then password, so
            // reordering login's fields would swap what goes into them.
            val fields = compose.onAllNodes(hasSetTextAction())
            fields[0].performTextInput(StandIns.username)
            fields[1].performTextInput(StandIns.password)
            // The button may lie below the visible area of the login layout, so it is scrolled to
            // before the click.
            compose.onNodeWithText("ENTRAR").performScrollTo().performClick()
            waitOn("the panel's refusal") { "Acesso recusado: este painel não libera contas." in texts() }
            // The refusal must leave the repository with no stored session.
            assertEquals(false, app.authRepository.hasStoredSession())
        }
    }

    /**
     * Replaces the Application for this test only, so TelvitorApp.onCreate already finds a stored
     * session and the app opens on home.
     */
    @Config(application = SignedInApp::class)
    @Test fun storedSessionBootsToHomeThenMovieDetailsAndThePlayer() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitForHome(compose)
            // Down from the header to the hero, down again to the first card of "Filmes Lançamentos", and open it.
            pressKeys(compose, scenario, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
            waitOn("the movie's details") { "Trailer" in texts() }
            // The details open on an invisible anchor above the buttons: down to "Assistir", and press it.
            pressKeys(compose, scenario, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
            var player: Intent? = null
            waitOn("the player") {
                // nextStartedActivity removes one intent from the shadow's queue on each poll, so
                // intents started before the player are consumed and skipped until the player's
                // appears.
                scenario.onActivity { player = shadowOf(it).nextStartedActivity }
                player?.component?.className == PlayerActivity::class.java.name
            }
            // 0 is the fallback for a missing extra, so an absent content id fails the assertion
            // instead of matching.
            assertEquals(101, player!!.getIntExtra(PlayerActivity.EXTRA_CONTENT_ID, 0))
            // The safe call gives null when the URL extra is missing, and assertEquals(true, null)
            // then fails.
            assertEquals(true, player!!.getStringExtra(PlayerActivity.EXTRA_STREAM_URL)?.endsWith("/101.mp4"))
        }
    }
}

/** The test app with the stand-in account's session stored before TelvitorApp.onCreate reads it. */
class SignedInApp : TelvitorApp() {
    /**
     * The keystore and StandIns are set up before the session is saved, and super.onCreate runs
     * last, after the session is written.
     */
    override fun onCreate() {
        FakeAndroidKeyStore.install()
        StandIns.start()
        SecureSessionStore(this).saveSession(
            AuthResponse(status = "ok", username = StandIns.username, password = StandIns.password, dns = listOf(StandIns.contentUrl), allowMovies = true, allowSeries = true),
        )
        super.onCreate()
    }
}
