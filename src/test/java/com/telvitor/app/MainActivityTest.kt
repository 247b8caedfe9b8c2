package com.telvitor.app

import android.view.KeyEvent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.telvitor.app.core.model.AuthResponse
import com.telvitor.app.ui.player.PlayerActivity
import com.telvitor.stubs.FakeAndroidKeyStore
import com.telvitor.stubs.StandIns
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Jobs A1-A3, A7, B8, C3, D1 from the start: MainActivity through the NavHost. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV_SCREEN)
class MainActivityTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val app: TelvitorApp get() = ApplicationProvider.getApplicationContext()

    companion object {
        @BeforeClass @JvmStatic fun standIns() {
            FakeAndroidKeyStore.install()
            StandIns.start()
        }
    }

    private fun texts() = screenTexts(compose)

    private fun key(scenario: ActivityScenario<MainActivity>, code: Int) {
        scenario.onActivity { it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code)); it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code)) }
        compose.waitForIdle()
    }

    @Test fun withoutSessionWelcomeThenLoginIsRefusedByThePanel() {
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("the welcome screen") { "NÃO — JÁ TENHO CONTA" in texts() }
            compose.onNodeWithText("NÃO — JÁ TENHO CONTA").performClick()
            waitFor("the login screen") { "ENTRAR" in texts() }
            val fields = compose.onAllNodes(hasSetTextAction())
            fields[0].performTextInput(StandIns.username)
            fields[1].performTextInput(StandIns.password)
            compose.onNodeWithText("ENTRAR").performClick()
            waitFor("the panel's refusal") { "Acesso recusado: este painel não libera contas." in texts() }
            assertEquals(false, app.authRepository.hasStoredSession())
        }
    }

    @Test fun storedSessionBootsToHomeThenMovieDetailsAndThePlayer() {
        app.sessionStore.saveSession(
            AuthResponse(status = "ok", username = StandIns.username, password = StandIns.password, dns = listOf(StandIns.contentUrl), allowMovies = true, allowSeries = true),
        )
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitFor("home after bootstrap", seconds = 60) { "Início" in texts() }
            TODO("keys from home to a movie's details and into the player")
        }
    }
}
