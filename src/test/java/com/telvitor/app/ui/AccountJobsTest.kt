/*
 * Drives each account screen with its real view model against the panel and content endpoints that
 * StandIns starts, asserting on the text the screens show, on navigation arguments and on started
 * intents. A rule chain registers the host activity before the Compose rule launches it. The
 * keystore fake and the endpoints are started once per class. Tests that need an account first
 * save a session through storeSession and then build an AuthRepository the way the app does.
 * waitFor and waitForText poll while idling the main looper, which every check on asynchronous
 * view model output depends on.
 */
package com.telvitor.app.ui

import android.content.ComponentName
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.test.core.app.ApplicationProvider
import com.telvitor.app.TelvitorApp
import com.telvitor.app.core.device.DeviceIdProvider
import com.telvitor.app.core.model.AuthResponse
import com.telvitor.app.core.network.ClockSkewMonitor
import com.telvitor.app.data.repository.AuthRepository
import com.telvitor.app.data.repository.CatalogFilter
import com.telvitor.app.navigation.LoginDestinationContent
import com.telvitor.app.navigation.Routes
import com.telvitor.app.navigation.TelvitorViewModelFactory
import com.telvitor.app.navigation.WelcomeDestination
import com.telvitor.app.navigation.checkClockSkew
import com.telvitor.app.ui.bootstrap.BootstrapPhase
import com.telvitor.app.ui.bootstrap.BootstrapScreen
import com.telvitor.app.ui.bootstrap.BootstrapViewModel
import com.telvitor.app.ui.components.ClockSkewDialog
import com.telvitor.app.ui.login.LoginScreen
import com.telvitor.app.ui.login.LoginViewModel
import com.telvitor.app.ui.profile.ProfileScreen
import com.telvitor.app.ui.profile.ProfileViewModel
import com.telvitor.app.ui.recarga.RecargaScreen
import com.telvitor.app.ui.recarga.RecargaViewModel
import com.telvitor.app.ui.trial.TrialUiState
import com.telvitor.app.ui.trial.TrialViewModel
import com.telvitor.stubs.FakeAndroidKeyStore
import com.telvitor.stubs.StandIns
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runners.model.Statement
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Each account screen with its real view model, against the panel stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    /**
     * Not annotated as a rule by itself: it runs only inside the chain below, so the activity
     * launch comes after the registration.
     */
    val compose = createAndroidComposeRule<ComponentActivity>()

    /** The test host activity is not in the app's manifest: it is registered before the rule starts it. */
    @get:Rule val rules: RuleChain = RuleChain.outerRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                // addActivityIfNotPresent leaves an existing entry as it is, so repeating this
                // before every test adds nothing twice.
                shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
                base.evaluate()
            }
        }
    }.around(compose)
    /**
     * Read on each use from the application context, which Robolectric builds as the app's
     * TelvitorApp.
     */
    private val app: TelvitorApp get() = ApplicationProvider.getApplicationContext()

    companion object {
        @BeforeClass @JvmStatic fun standIns() {
            // Installed before any test saves a session; the endpoints are started once for the
            // whole class.
            FakeAndroidKeyStore.install()
            StandIns.start()
        }
    }

    /** An AuthRepository as TelvitorApp builds it, made after the test's own stored session (if any). */
    private fun auth() = AuthRepository(deviceIdProvider = DeviceIdProvider(app), sessionStore = app.sessionStore)

    /**
     * The saved session points the content list at StandIns.contentUrl. vencimento and teste are
     * the values the account screen later turns into its expiry date and plan label.
     */
    private fun storeSession(vencimento: String? = null, teste: Boolean = false) = app.sessionStore.saveSession(
        AuthResponse(
            status = "ok", dns = listOf(StandIns.contentUrl), username = StandIns.username, password = StandIns.password,
            vencimento = vencimento, teste = teste, allowMovies = true, allowSeries = true,
        )
    )

    /** Waits with the main looper running what is due (the view models resume there). */
    private fun waitFor(timeout: Long = 20_000, done: () -> Boolean) = compose.waitUntil(timeout) {
        // Runs every task due on the paused main looper on each poll; without it, view model
        // continuations posted there would not run while the test waits.
        shadowOf(Looper.getMainLooper()).idle()
        done()
    }

    private fun waitForText(text: String, timeout: Long = 20_000) = waitFor(timeout) {
        // Substring matching lets a message be found inside a longer line of text.
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun loginScreen(vm: LoginViewModel, trial: TrialViewModel? = null, initialTab: Int = 0) = compose.setContent {
        val state by vm.uiState.collectAsState()
        val esqueci by vm.esqueciSenhaState.collectAsState()
        // With no trial view model, the trial tab stays on Form and its two callbacks do nothing.
        val trialState = trial?.uiState?.collectAsState()?.value ?: TrialUiState.Form
        LoginScreen(
            uiState = state, onLogin = vm::login, trialState = trialState,
            onTesteGratis = { c, s -> trial?.testarAgora(c, s) }, onEntrarTeste = { u, p -> trial?.entrarAgora(u, p) },
            esqueciState = esqueci, onEsqueciSenha = vm::consultarEsqueciSenha, onFecharEsqueci = vm::fecharEsqueciSenha,
            initialTab = initialTab,
        )
    }

    /** On welcome, "já tenho conta" opens login on tab 0, "quero uma conta" on the trial tab (1). */
    @Test
    fun welcomeOpensLoginOnEachTab() {
        var tab: Int? = null
        lateinit var nav: androidx.navigation.NavHostController
        compose.setContent {
            nav = rememberNavController()
            NavHost(nav, startDestination = Routes.WELCOME) {
                composable(Routes.WELCOME) { WelcomeDestination(it, nav) }
                // The login route records the tab it was given instead of showing the real screen;
                // a missing argument falls back to 0.
                composable(Routes.LOGIN_PATTERN, arguments = listOf(navArgument("initialTab") { type = NavType.IntType; defaultValue = 0 })) {
                    tab = it.arguments?.getInt("initialTab"); Text("login")
                }
            }
        }
        // The "yes" button has to navigate with initialTab 1.
        compose.onNodeWithText("SIM — QUERO UMA CONTA").performClick()
        waitFor(5_000) { tab == 1 }
        // Navigation calls have to run on the UI thread; this returns to welcome so the other
        // button can be tried.
        compose.runOnUiThread { nav.navigate(Routes.WELCOME) }
        compose.onNodeWithText("NÃO — JÁ TENHO CONTA").performClick()
        waitFor(5_000) { tab == 0 }
    }

    /** Through the login destination and its factory: an empty field is caught before the panel; the panel's refusal shows its message. */
    @Test
    fun loginRefusalShown() {
        compose.setContent {
            val nav = rememberNavController()
            NavHost(nav, startDestination = Routes.LOGIN_PATTERN) {
                composable(Routes.LOGIN_PATTERN, arguments = listOf(navArgument("initialTab") { type = NavType.IntType; defaultValue = 0 })) {
                    // Built through TelvitorViewModelFactory and LoginDestinationContent, so the
                    // view model comes from the same path the app's NavHost uses.
                    with(LoginDestinationContent(TelvitorViewModelFactory(app), nav)) { LoginContent(it) }
                }
            }
        }
        // With both fields empty, the message comes from the view model's own check.
        compose.onNodeWithText("ENTRAR").performClick()
        waitForText("Preencha usuário e senha.")
        compose.onNodeWithContentDescription("Campo de usuário").performTextInput("maria")
        compose.onNodeWithContentDescription("Campo de senha").performTextInput("segredo")
        compose.onNodeWithText("ENTRAR").performClick()
        // Both fields are filled, so the click reaches the panel and its refusal text is shown.
        waitForText("Acesso recusado: este painel não libera contas.")
    }

    /** "Esqueci minha senha" asks get_usuario for this device's account; none is found. */
    @Test
    fun forgotPasswordShowsNoAccount() {
        // No session is saved here, and the lookup goes by this device, so the panel reports no
        // account.
        loginScreen(LoginViewModel(auth()))
        compose.onNodeWithText("Esqueci minha senha").performScrollTo().performClick()
        waitForText("Nenhum cadastro encontrado neste aparelho.")
    }

    /** Phone and password rules hold on the trial tab; the panel's refusal ("disabled") shows; an interrupted attempt is looked up. */
    @Test
    fun trialRules() {
        val tracker = app.trialAttemptTracker
        // Marking an attempt as started before the view model exists makes it look up that
        // attempt. Once it is back on Form, the tracker no longer reports an interruption.
        tracker.markStarted()
        val trial = TrialViewModel(auth(), tracker)
        loginScreen(LoginViewModel(auth()), trial, initialTab = 1)
        waitFor(10_000) { trial.uiState.value == TrialUiState.Form }
        assertFalse(tracker.wasInterrupted())
        // Six digits is too short for a phone with area code, so the phone message appears.
        compose.onNodeWithContentDescription("Campo de usuário do teste grátis").performTextInput("119876")
        compose.onNodeWithText("CRIAR TESTE GRÁTIS").performClick()
        waitForText("Informe um celular válido, com DDD.")
        // performTextInput adds these digits after the earlier ones, which gets past the phone
        // check. The password "12345" has no letter, so the password message appears next.
        compose.onNodeWithContentDescription("Campo de usuário do teste grátis").performTextInput("5432")
        compose.onNodeWithContentDescription("Campo de senha do teste grátis").performTextInput("12345")
        compose.onNodeWithText("CRIAR TESTE GRÁTIS").performClick()
        waitForText("A senha precisa ter 4 números e 1 letra.")
        trial.resetToForm()
        // Calls the view model directly with a phone and a password that pass both checks ("1234a"
        // has 4 digits and 1 letter), so the panel's refusal is what gets shown.
        trial.testarAgora("(11) 98765-4321", "1234a")
        waitForText("Teste grátis indisponível no momento.")
    }

    /** A code that is not 10 digits is caught; the panel refuses a 10-digit code. */
    @Test
    fun recargaRefusal() {
        val vm = RecargaViewModel(auth())
        compose.setContent {
            val state by vm.uiState.collectAsState()
            RecargaScreen(state, onConfirmar = { vm.resgatar(it, StandIns.username, StandIns.password) }, onEntrarAgora = {})
        }
        // Five digits fail the 10-digit rule before any panel call.
        compose.onNodeWithContentDescription("Campo de código de recarga").performTextInput("12345")
        compose.onNodeWithText("RENOVAR").performClick()
        waitForText("Informe o código de 10 dígitos que você recebeu.")
        // Ten digits pass the local check, so the message comes from the panel's refusal.
        vm.resgatar("0123456789", StandIns.username, StandIns.password)
        waitForText("O código falhou, entre em contato com seu revendedor.")
    }

    /** A stored session boots: the content stand-in's catalog is indexed and READY is reached. */
    @Test
    fun bootstrapIndexesAndIsReady() {
        runBlocking {
            // Clearing the catalog tables and the sync metadata makes bootstrap index from nothing
            // instead of finding an index left by an earlier test.
            val db = com.telvitor.app.core.db.TelvitorDatabase.getInstance(app)
            db.catalogMovieDao().clearAll(); db.catalogSeriesDao().clearAll(); db.syncMetadataDao().clearAll()
        }
        storeSession()
        val auth = auth()
        // The providers are lambdas, so the repositories are resolved from the session saved just
        // above when the view model asks for them.
        val vm = BootstrapViewModel(
            hasStoredSession = { auth.hasStoredSession() },
            catalogRepositoryProvider = { app.catalogRepositoryForCurrentSession() },
            catalogIndexRepositoryProvider = { app.catalogIndexRepositoryForCurrentSession() },
        )
        compose.setContent {
            val state by vm.uiState.collectAsState()
            BootstrapScreen(state, onRetry = vm::retry, onBackToLogin = {})
        }
        waitFor(30_000) { vm.uiState.value.phase == BootstrapPhase.READY }
        val index = app.catalogIndexRepositoryForCurrentSession()!!
        runBlocking {
            // An empty CatalogFilter counts everything that was indexed: 9 movies and 4 series.
            assertEquals(9, index.countMovies(CatalogFilter()))
            assertEquals(4, index.countSeries(CatalogFilter()))
        }
    }

    /** The account screen shows plan and expiry from the stored session and offers the update get_config announces. */
    @Test
    fun accountShowsPlanAndOffersUpdate() {
        // teste = true is shown as the free-trial plan label, and the date is shown as
        // "15/01/2030".
        storeSession(vencimento = "2030-01-15 12:00:00", teste = true)
        // Lets the app request package installs, so the update flow can go on to start the
        // installer.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val vm = ProfileViewModel(auth())
        compose.setContent {
            val state by vm.uiState.collectAsState()
            ProfileScreen(state, vm::abrirRenovar, vm::cancelarRenovar, vm::confirmarCodigo, vm::verificarAtualizacao, vm::downloadUrlConsumida, vm::atualizarData, onLogout = {})
        }
        waitForText("Avaliação gratuita")
        waitForText("15/01/2030")
        compose.onNodeWithText("ATUALIZAR").performScrollTo().performClick()
        waitForText("Se a tela de instalação não abrir sozinha")
        val install = shadowOf(compose.activity).nextStartedActivity
        // The update download ends in an intent that carries the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.type)
    }

    /** The clock check against the build time leaves a correct clock alone; a flagged clock shows the dialog. */
    @Test
    fun clockCheck() {
        // Right after a real check, the flag is false for the correct clock.
        runBlocking { checkClockSkew() }
        assertFalse(ClockSkewMonitor.clockLikelyWrong.value)
        // A build time 86_400_000 ms (24 h) after now makes the device clock look a day early,
        // which sets the flag the dialog watches.
        ClockSkewMonitor.checkDeviceClockAgainstBuildTime(System.currentTimeMillis() + 86_400_000L)
        compose.setContent {
            val wrong by ClockSkewMonitor.clockLikelyWrong.collectAsState()
            if (wrong) ClockSkewDialog(onDismiss = {})
        }
        waitForText("Data e hora incorretas")
        // Checking again with the real build time clears the flag.
        runBlocking { checkClockSkew() }
        assertFalse(ClockSkewMonitor.clockLikelyWrong.value)
    }

    /** The device id goes to the panel as mac, and the account screen shows the same id. */
    @Test
    fun deviceIdIsTheMac() {
        storeSession()
        val auth = auth()
        val vm = ProfileViewModel(auth)
        compose.setContent {
            val state by vm.uiState.collectAsState()
            ProfileScreen(state, vm::abrirRenovar, vm::cancelarRenovar, vm::confirmarCodigo, vm::verificarAtualizacao, vm::downloadUrlConsumida, vm::atualizarData, onLogout = {})
        }
        waitForText("MAC: ${auth.deviceId}")
        // The refresh fails, but its request still reaches the panel, so the mac it sent can be
        // read back.
        compose.onNodeWithText("Atualizar data").performScrollTo().performClick()
        waitForText("Não foi possível atualizar agora. Tente novamente.")
        // StandIns.lastPanelMac gives the mac of the latest request for that action; it must equal
        // the device id both here and for login.
        assertEquals(auth.deviceId, StandIns.lastPanelMac("auth&action=config"))
        runBlocking { auth.login("maria", "segredo") }
        assertEquals(auth.deviceId, StandIns.lastPanelMac("auth"))
        // The app's own repository reports the same id, so the value does not depend on which
        // AuthRepository instance reads it.
        assertEquals(app.authRepository.deviceId, auth.deviceId)
    }
}
