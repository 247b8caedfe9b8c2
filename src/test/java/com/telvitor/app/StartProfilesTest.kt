package com.telvitor.app

import android.view.KeyEvent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.telvitor.app.core.db.TelvitorDatabase
import com.telvitor.app.core.model.ServerProfileDto
import com.telvitor.app.data.panel.PanelResult
import com.telvitor.app.ui.moment.OnboardingOptions
import com.telvitor.stubs.StandIns
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** From the start: MainActivity with a stored session, through the NavHost. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV_SCREEN, application = SignedInApp::class)
class StartProfilesTest {
    @get:Rule val compose = ComposeHost.activityRule()
    private val app: TelvitorApp get() = ApplicationProvider.getApplicationContext()

    private fun waitOn(what: String, seconds: Long = 30, cond: () -> Boolean) = waitOn(compose, what, seconds, cond)

    /** Waits until [text] is (part of) a text on the screen. */
    private fun see(text: String) = waitOn("\"$text\"") { screenTexts(compose).any { text in it } }

    private fun click(text: String) = compose.onNodeWithText(text, substring = true).performClick()

    /** Profiles the panel stand-in holds for this device (an empty push returns them). */
    private fun panelProfiles(): List<ServerProfileDto> = runBlocking {
        (app.panelRepository.syncProfiles(app.authRepository.deviceId, "[]") as? PanelResult.Success)?.data?.profiles.orEmpty()
    }

    /** The account screen, its preferences and the taste onboarding from them, and logout. */
    @Test fun accountPreferencesOnboardingAndLogout() {
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitForHome(compose)

            // Home's "Perfil" opens the account screen: user, plan and expiry.
            compose.onNodeWithText("Perfil").performClick()
            see("Usuário: ${StandIns.username}")
            see("Plano Telvitor"); see("Não informado pelo painel")
            // The update that get_config announces is downloaded and handed to the installer.
            compose.onNodeWithText("ATUALIZAR").performScrollTo().performClick()
            see("Se a tela de instalação não abrir sozinha")
            var install: android.content.Intent? = null
            scenario.onActivity { install = shadowOf(it).nextStartedActivity }
            assertEquals("application/vnd.android.package-archive", install?.type)
            // "Atualizar data" asks the panel, which does not answer for this account.
            compose.onNodeWithText("Atualizar data").performScrollTo().performClick()
            see("Não foi possível atualizar agora. Tente novamente.")
            compose.onNodeWithText("MINI BANNER: DESLIGADO").performScrollTo().performClick()
            see("MINI BANNER: LIGADO")

            // Preferences; the sync toggle clears the panel's progress copy; the reset shows its message.
            val mac = app.authRepository.deviceId
            runBlocking { app.panelRepository.pushSyncedProgress(mac, "tv", "movie", 105, null, null, null, "A Casa do Rio", null, "Drama", 600, 6900) }
            compose.onNodeWithText("PREFERÊNCIAS E PRIVACIDADE").performScrollTo().performClick()
            see("Como o Telvitor conhece seu gosto")
            // The taste onboarding from preferences; the chosen genre is saved.
            compose.onNode(hasScrollAction()).performScrollToNode(hasText("Escolher meus gêneros favoritos"))
            click("Escolher meus gêneros favoritos")
            see("Pular")
            val first = OnboardingOptions.all[0]
            click(first.label)
            click("CONTINUAR (1)")
            see("Editar meus gêneros favoritos")
            assertEquals(OnboardingOptions.familiesFor(setOf(first.id)).map { it.name }.toSet(), app.personalizationPrefs.declaredFamilies)
            compose.onNode(hasScrollAction()).performScrollToNode(hasText("Continuar assistindo em todos os aparelhos"))
            click("Continuar assistindo em todos os aparelhos")
            waitOn("the panel's progress cleared") {
                runBlocking { (app.panelRepository.pullSyncedProgress(mac, 20) as? PanelResult.Success)?.data?.items.isNullOrEmpty() }
            }
            assertFalse(app.personalizationPrefs.syncProgress)
            compose.onNode(hasScrollAction()).performScrollToNode(hasText("Redefinir recomendações"))
            click("Redefinir recomendações")
            compose.onNodeWithText("Redefinir").performClick()
            waitOn("the reset's message") {
                runCatching { compose.onNode(hasScrollAction()).performScrollToNode(hasText("Recomendações redefinidas", substring = true)) }.isSuccess
            }
            assertTrue(app.personalizationPrefs.declaredFamilies.isEmpty())

            // Back to the account screen, logout to login; the session and the catalog are gone.
            pressKeys(compose, scenario, KeyEvent.KEYCODE_BACK)
            compose.onNodeWithText("SAIR").performScrollTo().performClick()
            see("ENTRAR")
            assertFalse(app.authRepository.hasStoredSession())
            waitOn("the catalog cleared") { runBlocking { TelvitorDatabase.getInstance(app).catalogMovieDao().countAll() } == 0 }
        }
    }

    /** From the account screen to "Quem está assistindo?": create, choose, edit and delete a profile, synced with the panel. */
    @Test fun switchProfileCreateChooseEditDelete() {
        ActivityScenario.launch(MainActivity::class.java).use {
            waitForHome(compose)
            compose.onNodeWithText("Perfil").performClick()
            compose.onNodeWithText("TROCAR DE PERFIL", substring = true).performScrollTo().performClick()
            see("Quem está assistindo?")

            // A new profile with a name and an avatar.
            click("Adicionar perfil")
            see("Novo perfil")
            compose.onNode(hasSetTextAction()).performTextInput("Bia")
            click("🦊")
            click("Salvar")
            see("Quem está assistindo?")
            val bia = app.profileStore.list().single { it.name == "Bia" }
            assertEquals(8, bia.avatar)
            // With two profiles, ask on launch can be toggled.
            val ask = app.profileStore.askOnLaunch
            click("Perguntar ao abrir o app")
            assertEquals(!ask, app.profileStore.askOnLaunch)

            // Choosing it switches to it and goes home; the account screen names it.
            click("Bia")
            waitOn("home as Bia", seconds = 60) { screenTexts(compose).let { "Pular" in it || "Mais informações" in it } }
            assertEquals(bia.id, app.currentProfile.id)
            if ("Pular" in screenTexts(compose)) click("Pular")
            waitOn("home") { "Mais informações" in screenTexts(compose) }
            compose.onNodeWithText("Perfil").performClick()
            compose.onNodeWithText("TROCAR DE PERFIL  •  🦊 Bia").performScrollTo().performClick()

            // Manage mode, edit: renamed, and the panel holds it.
            see("Quem está assistindo?")
            click("Gerenciar perfis")
            see("Escolha um perfil para editar ou excluir.")
            click("Bia")
            see("Editar perfil")
            compose.onNode(hasSetTextAction()).performTextClearance()
            compose.onNode(hasSetTextAction()).performTextInput("Bia B")
            click("Salvar")
            see("Bia B")
            waitOn("the panel's copy of Bia B") { panelProfiles().any { it.id == bia.id && it.name == "Bia B" } }

            // Deleted after the confirmation, locally and on the panel; the app is back on the main profile.
            click("Gerenciar perfis")
            click("Bia B")
            see("Editar perfil")
            click("Excluir perfil")
            compose.onNodeWithText("Excluir").performClick()
            see("Quem está assistindo?")
            assertFalse(app.profileStore.list().any { it.id == bia.id })
            assertEquals("main", app.currentProfile.id)
            waitOn("the panel's deletion") { panelProfiles().any { it.id == bia.id && it.deleted == true } }
        }
    }

    /** PIN setup: a kids profile with its PIN; leaving it asks the PIN, locks out, and forgot PIN takes the account password. */
    @Test fun kidsProfilePinGateLockoutAndForgotPin() {
        ActivityScenario.launch(MainActivity::class.java).use {
            val pin = { code: String -> code.forEach { compose.onNode(hasText(it.toString()) and hasAnyAncestor(isDialog())).performClick() } }
            waitForHome(compose)
            compose.onNodeWithText("Perfil").performClick()
            compose.onNodeWithText("TROCAR DE PERFIL", substring = true).performScrollTo().performClick()
            click("Adicionar perfil")
            see("Novo perfil")
            compose.onNode(hasSetTextAction()).performTextInput("Kid")
            click("Perfil infantil")
            click("Salvar")
            see("Crie um PIN")
            pin("1234"); see("Confirme o PIN"); pin("1234")
            see("Quem está assistindo?")
            assertTrue(app.pinGuard.hasPin())
            assertTrue(app.profileStore.list().single { it.name == "Kid" }.kids)

            click("Kid")
            waitOn("home as Kid", seconds = 60) { screenTexts(compose).let { "Pular" in it || "Perfil" in it } }
            if ("Pular" in screenTexts(compose)) click("Pular")
            assertTrue(app.currentProfile.kids)
            // On a kids profile, the account screen is behind the PIN.
            compose.onNodeWithText("Perfil").performClick()
            see("Área para adultos")
            pin("1234")
            compose.onNodeWithText("TROCAR DE PERFIL", substring = true).performScrollTo().performClick()
            see("Quem está assistindo?")

            // Leaving for the adult profile asks the PIN; wrong ones count down, then lock out even the right one.
            click("Perfil principal")
            see("Área para adultos")
            pin("0000")
            see("PIN incorreto. Tentativas restantes: 4")
            repeat(4) { pin("0000") }
            see("Muitas tentativas. Tente de novo em 60s.")
            pin("1234")
            see("Muitas tentativas.")
            assertTrue(app.currentProfile.kids)
            // Forgot PIN: a wrong account password is refused, the right one removes the PIN.
            click("Esqueci o PIN")
            compose.onNode(hasSetTextAction()).performTextInput("errada")
            click("Confirmar")
            see("Senha incorreta.")
            compose.onNode(hasSetTextAction()).performTextClearance()
            compose.onNode(hasSetTextAction()).performTextInput(StandIns.password)
            click("Confirmar")
            waitOn("the PIN removed") { !app.pinGuard.hasPin() }
            click("Voltar")
            click("Cancelar")
            // Without a PIN the adult profile is chosen at once.
            click("Perfil principal")
            waitOn("home as the main profile") { app.currentProfile.id == "main" && "Área para adultos" !in screenTexts(compose) }
        }
    }
}
