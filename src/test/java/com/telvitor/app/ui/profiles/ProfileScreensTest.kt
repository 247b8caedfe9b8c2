package com.telvitor.app.ui.profiles

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.test.core.app.ApplicationProvider
import com.telvitor.app.ComposeHost
import com.telvitor.app.TelvitorApp
import com.telvitor.app.core.model.AuthResponse
import com.telvitor.app.core.model.ServerProfileDto
import com.telvitor.app.data.panel.PanelResult
import com.telvitor.app.navigation.ProfileEditRoute
import com.telvitor.app.navigation.ProfileSelectContent
import com.telvitor.stubs.FakeAndroidKeyStore
import com.telvitor.stubs.StandIns
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Profile select, create/edit, delete and the PIN dialogs, behind a stored session, synced with the panel stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h1080dp")
class ProfileScreensTest {
    private val compose = ComposeHost.rule(resumeOnMain = true)
    @get:Rule val rules = ComposeHost.rules(compose)
    private lateinit var app: TelvitorApp

    @Before fun session() {
        FakeAndroidKeyStore.install()
        StandIns.start()
        app = ApplicationProvider.getApplicationContext()
        app.sessionStore.saveSession(
            AuthResponse(status = "ok", username = StandIns.username, password = StandIns.password, dns = listOf(StandIns.contentUrl)),
        )
        // AuthRepository read the (empty) store during onCreate and cached it; a stored sign-in
        // would have marked that cache stale, as done here.
        app.authRepository.javaClass.getDeclaredField("sessionCacheLoaded").apply { isAccessible = true }.setBoolean(app.authRepository, false)
    }

    /** The profile destinations with the NavHost's PIN glue (requirePin, pending PIN setup, the two dialogs). */
    @Composable private fun Host() {
        val nav = rememberNavController()
        // ProfileSelectContent receives this state and may put an action in it; while the state is
        // non-null the setup dialog shows, and onSet saves the PIN, clears the state, then runs
        // the action.
        val pendingPinSetup = remember { mutableStateOf<(() -> Unit)?>(null) }
        var pendingPin by remember { mutableStateOf<(() -> Unit)?>(null) }
        // Runs the action at once unless the current profile is a kids profile and a PIN exists;
        // in that case the action is parked in pendingPin, and PinDialog runs it after a correct
        // PIN.
        val requirePin = { action: () -> Unit -> if (app.currentProfile.kids && app.pinGuard.hasPin()) pendingPin = action else action() }
        NavHost(nav, startDestination = "profile_select") {
            composable("profile_select") { ProfileSelectContent(app, nav, requirePin, pendingPinSetup).content(this, it) }
            // profileId defaults to an empty string, so the route also opens without an id; the
            // tests reach Novo perfil from Adicionar perfil and Editar perfil from a profile.
            composable("profile_edit?profileId={profileId}", listOf(navArgument("profileId") { type = NavType.StringType; defaultValue = "" })) {
                ProfileEditRoute(app, nav)(this, it)
            }
            // A placeholder home that shows the current profile's name, so a test can wait for
            // HOME Bia after choosing.
            composable("home") { Text("HOME ${app.currentProfile.name}") }
        }
        pendingPinSetup.value?.let { action ->
            PinSetupDialog(onSet = { app.pinGuard.setPin(it); pendingPinSetup.value = null; action() }, onDismiss = { pendingPinSetup.value = null })
        }
        // pendingPin is cleared before the action runs, so the dialog leaves composition once it
        // succeeds.
        pendingPin?.let { action -> PinDialog { pendingPin = null; action() } }
    }

    /**
     * The account password check accepts only non-empty text equal to the stored session's
     * password, which is StandIns.password. onDismiss does nothing, so in these tests the dialog
     * closes only through onSuccess.
     */
    @Composable private fun PinDialog(onSuccess: () -> Unit) = PinVerifyDialog(
        title = "Área para adultos",
        verify = { app.pinGuard.verify(it) },
        verifyAccountPassword = { it.isNotEmpty() && it == app.authRepository.currentSession()?.password },
        onForgotReset = { app.pinGuard.clearPin() },
        onSuccess = onSuccess,
        onDismiss = {},
    )

    /**
     * Waits up to 15 s for at least one node containing text, so partial labels and repeated texts
     * both match.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(15_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Taps each digit's button by its label; "1234" clicks 1, 2, 3 and 4 in turn.
     */
    private fun pin(code: String) = code.forEach { compose.onNodeWithText(it.toString()).performClick() }

    /** Profiles the panel stand-in holds for this device (an empty push returns them). */
    private fun panelProfiles(): List<ServerProfileDto> = runBlocking {
        (app.panelRepository.syncProfiles(app.authRepository.deviceId, "[]") as PanelResult.Success).data.profiles.orEmpty()
    }

    /** Choose a profile (switches and goes home), manage mode, and the ask-on-launch toggle. */
    @Test fun selectSwitchManageAndAskOnLaunch() {
        val bia = app.createProfile("Bia", 2, false)!!
        compose.setContent { Host() }
        waitForText("Quem está assistindo?")
        val ask = app.profileStore.askOnLaunch
        compose.onNodeWithText("Perguntar ao abrir o app", substring = true).performClick()
        // Clicking flips the stored flag, whatever its value was before.
        assertEquals(!ask, app.profileStore.askOnLaunch)
        compose.onNodeWithText("Gerenciar perfis").performClick()
        waitForText("Escolha um perfil para editar ou excluir.")
        compose.onNodeWithText("Concluído").performClick()
        compose.onNodeWithText("Bia").performClick()
        waitForText("HOME Bia")
        assertEquals(bia.id, app.currentProfile.id)
        assertTrue(app.profileConfirmedThisLaunch)
        // Panel sync runs in the background, so the panel is polled for up to 10 s.
        compose.waitUntil(10_000) { panelProfiles().any { it.name == "Bia" } }
    }

    /** An empty name is refused; a profile is created, then edited; a kids profile asks for a PIN first; all synced. */
    @Test fun createAndEditProfile() {
        compose.setContent { Host() }
        waitForText("Adicionar perfil")
        compose.onNodeWithText("Adicionar perfil").performClick()
        waitForText("Novo perfil")
        compose.onNodeWithText("Salvar").performClick()
        // An empty name is refused and the form stays open.
        waitForText("Digite um nome para o perfil.")
        compose.onNode(hasSetTextAction()).performTextInput("Caio")
        compose.onNodeWithText("Salvar").performClick()
        waitForText("Quem está assistindo?")
        assertTrue(app.profileStore.list().any { it.name == "Caio" })

        compose.onNodeWithText("Gerenciar perfis").performClick()
        compose.onNodeWithText("Caio").performClick()
        waitForText("Editar perfil")
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput("Caio B")
        compose.onNodeWithText("Salvar").performClick()
        waitForText("Caio B")
        // Only one Caio-prefixed profile remains, so editing renamed the profile rather than
        // adding one.
        assertEquals(listOf("Caio B"), app.profileStore.list().filter { it.name.startsWith("Caio") }.map { it.name })

        compose.onNodeWithText("Adicionar perfil").performClick()
        waitForText("Novo perfil")
        compose.onNode(hasSetTextAction()).performTextInput("Kid")
        compose.onNodeWithText("Perfil infantil", substring = true).performClick()
        compose.onNodeWithText("Salvar").performClick()
        // With no PIN set yet, saving a kids profile first asks for a new PIN, entered twice,
        // before returning to the select screen.
        waitForText("Crie um PIN")
        pin("1234"); waitForText("Confirme o PIN"); pin("1234")
        waitForText("Quem está assistindo?")
        assertTrue(app.pinGuard.hasPin())
        assertTrue(app.profileStore.list().single { it.name == "Kid" }.kids)
        compose.waitUntil(10_000) { panelProfiles().mapNotNull { it.name }.containsAll(listOf("Caio B", "Kid")) }
    }

    /** A profile is deleted after the confirmation, locally and on the panel. */
    @Test fun deleteProfile() {
        val davi = app.createProfile("Davi", 4, false)!!
        compose.setContent { Host() }
        waitForText("Davi")
        compose.onNodeWithText("Gerenciar perfis").performClick()
        compose.onNodeWithText("Davi").performClick()
        waitForText("Editar perfil")
        compose.onNodeWithText("Excluir perfil").performClick()
        compose.onNodeWithText("Excluir").performClick()
        waitForText("Quem está assistindo?")
        assertFalse(app.profileStore.list().any { it.name == "Davi" })
        // The panel keeps the row under the same id, marked deleted.
        compose.waitUntil(10_000) { panelProfiles().any { it.id == davi.id && it.deleted == true } }
    }

    /** A correct PIN passes and keeps the PIN; wrong PINs count down, then lock out; forgot PIN takes the account password. */
    @Test fun pinVerifyLockoutAndForgot() {
        app.pinGuard.setPin("1234")
        var passed = 0
        // As the NavHost does, a correct PIN closes the dialog; the next check opens a new one.
        compose.setContent { var round by remember { mutableStateOf(0) }; key(round) { PinDialog { passed++; round++ } } }
        pin("1234")
        compose.waitForIdle()
        assertEquals(1, passed)
        assertTrue(app.pinGuard.hasPin())
        pin("0000")
        // One wrong PIN leaves 4 tries. Four more, five in all, lock the dialog for 60 s, during
        // which even the correct PIN is refused and passed stays 1.
        waitForText("PIN incorreto. Tentativas restantes: 4")
        repeat(4) { pin("0000") }
        waitForText("Muitas tentativas. Tente de novo em 60s.")
        pin("1234")
        waitForText("Muitas tentativas.")
        assertEquals(1, passed)
        // Forgot PIN asks for the account password: a wrong one is rejected, and the session's
        // password runs onForgotReset, which clears the PIN.
        compose.onNodeWithText("Esqueci o PIN").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("errada")
        compose.onNodeWithText("Confirmar").performClick()
        waitForText("Senha incorreta.")
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput(StandIns.password)
        compose.onNodeWithText("Confirmar").performClick()
        compose.waitForIdle()
        assertFalse(app.pinGuard.hasPin())
    }
}
