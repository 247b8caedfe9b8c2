/*
 * Starts MainActivity with no stored session and follows the account paths: login's first tab,
 * forgot password, renewal through a recarga code, and the free trial. Each attempt first breaks a
 * rule checked on screen (code length, phone format, password shape), then sends a valid value on
 * to the panel, which refuses it. Every step waits for its expected text before the next action.
 * At the end, each test compares the device id from authRepository with the MAC that StandIns
 * recorded for each panel action, such as get_usuario, resgatar_codigo and teste.
 */
package com.telvitor.app

import android.view.KeyEvent
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.telvitor.stubs.StandIns
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** From the start, without a stored session: welcome, then login or the free trial. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV_SCREEN)
class StartAccountTest {
    @get:Rule val compose = ComposeHost.activityRule()
    private val app: TelvitorApp get() = ApplicationProvider.getApplicationContext()

    private fun texts() = screenTexts(compose)

    private fun waitOn(what: String, seconds: Long = 30, cond: () -> Boolean) = waitOn(compose, what, seconds, cond)

    /**
     * ClockSkewMonitor reads System.currentTimeMillis; instrumented, that is Robolectric's clock, which
     * starts in 1970, before the build time, as a device with a wrong clock would.
     */
    @Config(instrumentedPackages = ["com.telvitor.app.core.network.ClockSkewMonitor"])
    @Test fun wrongClockDialogThenLoginsForgotPasswordAndRecargaAreRefusedByThePanel() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitOn("the welcome screen") { "NÃO — JÁ TENHO CONTA" in texts() }
            // The focus starts on "já tenho conta": the remote's centre opens login on its first tab.
            pressKeys(compose, scenario, KeyEvent.KEYCODE_DPAD_CENTER)
            waitOn("the clock dialog on login") { "Data e hora incorretas" in texts() }
            compose.onNodeWithText("ENTENDI").performClick()
            // Both conditions are needed: the dialog must be gone and the tab's link present, or
            // the next click could land while the dialog still covers login.
            waitOn("login's first tab") { "Data e hora incorretas" !in texts() && "Esqueci minha senha" in texts() }

            compose.onNodeWithText("Esqueci minha senha").performScrollTo().performClick()
            waitOn("the panel's answer for this device") { "Nenhum cadastro encontrado neste aparelho." in texts() }
            // FECHAR closes the answer so the login fields can be reached again.
            compose.onNodeWithText("FECHAR").performClick()

            compose.onNodeWithContentDescription("Campo de usuário").performTextInput(StandIns.username)
            compose.onNodeWithContentDescription("Campo de senha").performTextInput(StandIns.password)
            // onNodeWithText matches the exact text and case by default, so login's "Renovar" here
            // and the recarga screen's "RENOVAR" are told apart.
            compose.onNodeWithText("Renovar").performScrollTo().performClick()
            waitOn("the recarga screen") { "Recarregue agora, pelo código de recarga." in texts() }
            val code = compose.onNodeWithContentDescription("Campo de código de recarga")
            // Five digits fail the 10-digit rule before anything is sent to the panel.
            code.performTextInput("12345")
            compose.onNodeWithText("RENOVAR").performClick()
            waitOn("the 10-digit rule") { "Informe o código de 10 dígitos que você recebeu." in texts() }
            // performTextInput inserts at the cursor, so without clearing, the next input would
            // append and make the 15-digit "123450123456789".
            code.performTextClearance()
            code.performTextInput("0123456789")
            compose.onNodeWithText("RENOVAR").performClick()
            waitOn("the panel's refusal of the code") { "O código falhou, entre em contato com seu revendedor." in texts() }

            // The device id must be the MAC sent both on the forgot-password look-up and on the
            // code redemption.
            val mac = app.authRepository.deviceId
            assertEquals(mac, StandIns.lastPanelMac("get_usuario"))
            assertEquals(mac, StandIns.lastPanelMac("resgatar_codigo"))
        }
    }

    /**
     * Without the instrumented ClockSkewMonitor, the clock here is the host's, so no clock dialog
     * is expected.
     */
    @Test fun interruptedTrialIsLookedUpThenTrialRulesAndThePanelsRefusal() {
        // A trial creation that the app's death interrupted before this start.
        app.trialAttemptTracker.markStarted()
        ActivityScenario.launch(MainActivity::class.java).use {
            waitOn("the welcome screen") { "SIM — QUERO UMA CONTA" in texts() }
            compose.onNodeWithText("SIM — QUERO UMA CONTA").performClick()
            waitOn("the trial tab") { "CRIAR TESTE GRÁTIS" in texts() }
            // The interrupted attempt is looked up on the panel (get_usuario), finds none, and is closed.
            waitOn("the interrupted attempt's look-up") { !app.trialAttemptTracker.wasInterrupted() }
            val mac = app.authRepository.deviceId
            assertEquals(mac, StandIns.lastPanelMac("get_usuario"))
            // A correct clock raises no dialog.
            assertFalse("Data e hora incorretas" in texts())

            val phone = compose.onNodeWithContentDescription("Campo de usuário do teste grátis")
            val password = compose.onNodeWithContentDescription("Campo de senha do teste grátis")
            // Six digits fail the phone rule; the formatted number below, with area code and nine
            // digits, passes it.
            phone.performTextInput("119876")
            compose.onNodeWithText("CRIAR TESTE GRÁTIS").performClick()
            waitOn("the phone rule") { "Informe um celular válido, com DDD." in texts() }
            phone.performTextClearance()
            phone.performTextInput("(11) 98765-4321")
            // "12345" has no letter, so it fails the rule of 4 numbers and 1 letter; "1234a" below
            // meets it.
            password.performTextInput("12345")
            compose.onNodeWithText("CRIAR TESTE GRÁTIS").performClick()
            waitOn("the password rule") { "A senha precisa ter 4 números e 1 letra." in texts() }
            password.performTextClearance()
            password.performTextInput("1234a")
            compose.onNodeWithText("CRIAR TESTE GRÁTIS").performClick()
            // Only with both fields valid does the request reach the panel, whose refusal is
            // shown.
            waitOn("the panel's refusal of the trial") { "Teste grátis indisponível no momento." in texts() }
            // The trial request must carry the same device id as the earlier look-up.
            assertEquals(mac, StandIns.lastPanelMac("teste"))
        }
    }
}
