package com.telvitor.app.ui.moment

import org.robolectric.Shadows.shadowOf
import android.os.Looper
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.telvitor.app.ComposeHost
import com.telvitor.app.TelvitorApp
import com.telvitor.app.core.model.AuthResponse
import com.telvitor.app.data.panel.PanelResult
import com.telvitor.app.navigation.OnboardingRoute
import com.telvitor.app.ui.preferences.PreferencesScreen
import com.telvitor.app.ui.preferences.PreferencesViewModel
import com.telvitor.stubs.FakeAndroidKeyStore
import com.telvitor.stubs.StandIns
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Meu Momento, onboarding and preferences, behind a stored session, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1920dp-h1080dp")
class MomentScreensTest {
    /**
     * ComposeHost supplies the compose rule, and the rule chain that wraps it is the one
     * registered with JUnit.
     */
    private val compose = ComposeHost.rule()
    @get:Rule val rules = ComposeHost.rules(compose)
    private lateinit var app: TelvitorApp

    @Before fun session() {
        // The fake keystore is installed before the session is saved below.
        FakeAndroidKeyStore.install()
        StandIns.start()
        app = ApplicationProvider.getApplicationContext()
        app.sessionStore.saveSession(
            AuthResponse(status = "ok", username = StandIns.username, password = StandIns.password, dns = listOf(StandIns.contentUrl)),
        )
    }

    private fun waitForText(text: String) =
        compose.waitUntil(20_000) {
            // waitUntil alone does not run the main looper, where the view models' work resumes.
            shadowOf(Looper.getMainLooper()).idle()
            compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
        }

    /** A mood and a duration give cards from the stand-in's catalog; a card plays; refresh and change work. */
    @Test fun momentRecommendsForMoodAndDuration() {
        // !! fails the test at once if the stored session yields no catalog.
        val catalog = app.catalogRepositoryForCurrentSession()!!
        // Built as TelvitorViewModelFactory builds it.
        val vm = MomentViewModel(
            MomentRecommendationService(
                catalog, app.catalogIndexRepositoryForCurrentSession(), app.playbackProgressRepository, app.watchHistoryRepository,
                app.favoriteRepository, app.ratingRepository, app.personalizationPrefs, profileKey = "e1-${app.currentProfile.id}",
                weightsProvider = { app.momentConfig.weights }, ttlProvider = { app.momentConfig.cacheTtlMs },
            ),
            app.momentTelemetry,
        )
        var played: MomentCard? = null
        compose.setContent { MomentScreen(onBack = {}, onPlay = { played = it }, onOpen = {}, momentViewModel = vm) }
        // The mood and the two-hour limit chosen here are what the assertions check: EMOCAO
        // families and at most 120 minutes.
        compose.onNodeWithText("Quero me emocionar", substring = true).performClick()
        compose.onNodeWithText("Até 2 horas").performClick()
        compose.onNodeWithText("ENCONTRAR ALGO PARA MIM", substring = true).performClick()
        // This text only shows with results, and the cast to Results below relies on that.
        waitForText("Prepare o lencinho")
        val results = vm.state.value as MomentUiState.Results
        val moodFamilies = GenreTaxonomy.moodWeights(MomentMood.EMOCAO).keys
        val titles = results.result.cards.map { it.candidate.title }
        assertTrue(titles.toString(), titles.any { it in setOf("A Casa do Rio", "Cartas ao Mar", "O Juiz de Pedra") })
        assertTrue(titles.toString(), results.result.cards.all { c ->
            GenreTaxonomy.familiesOf(c.candidate.categoryName, c.candidate.genre).any { it in moodFamilies }
        })
        // A card with no duration counts as 0 minutes and so passes the limit.
        assertTrue(results.result.cards.all { (it.candidate.durationMinutes ?: 0) <= 120 })
        compose.onAllNodesWithText("Assistir")[0].performClick()
        // The first Assistir node belongs to the first card, so onPlay must receive a card with
        // the same pick key.
        assertEquals(results.result.cards.first().pick.key, played?.pick?.key)
        // Scrolls first because the button lies beyond the visible results.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Alterar humor ou tempo"))
        compose.onNodeWithText("Alterar humor ou tempo").performClick()
        waitForText("Qual é o seu momento?")
    }

    /** Onboarding saves the chosen genres as declared families and asks home to refresh. */
    @Test fun onboardingSavesChosenGenres() {
        val prefs = app.personalizationPrefs
        // Cleared so the assertion sees only what onboarding saves; it is cleared again at the
        // end.
        prefs.declaredFamilies = emptySet()
        compose.setContent {
            val nav = rememberNavController()
            // OnboardingRoute(app, nav) returns the destination content, which is invoked with the
            // composable scope and the back stack entry.
            NavHost(nav, startDestination = "onboarding") { composable("onboarding") { OnboardingRoute(app, nav)(this, it) } }
        }
        val first = OnboardingOptions.all[0]
        compose.onNodeWithText(first.label, substring = true).performClick()
        // The button shows the number of selected options, so one selection reads (1).
        compose.onNodeWithText("CONTINUAR (1)").performClick()
        compose.waitForIdle()
        // Declared families are stored as the enum names of the families the chosen option maps
        // to.
        assertEquals(OnboardingOptions.familiesFor(setOf(first.id)).map { it.name }.toSet(), app.personalizationPrefs.declaredFamilies)
        assertTrue(app.personalizationPrefs.declaredAtMs > 0)
        assertTrue(app.personalizationPrefs.homeRefreshPending)
        prefs.declaredFamilies = emptySet()
    }

    /** The sync toggle clears the panel's progress copy; the reset forgets this device's Moment events on the panel. */
    // A tall screen, so the message item at the end of the preferences list stays composed.
    @Config(qualifiers = "w960dp-h2400dp")
    @Test fun preferencesReachThePanel() {
        val panel = app.panelRepository
        val mac = app.authRepository.deviceId
        // Sync is switched on and the panel is seeded with one synced progress row and one Moment
        // event for this device, so the toggle and the reset have something to remove.
        app.personalizationPrefs.syncProgress = true
        runBlocking {
            panel.pushSyncedProgress(mac, "tv", "movie", 105, null, null, null, "A Casa do Rio", null, "Drama", 600, 6900)
            panel.reportMomentEvent(mac, "e3-event", "moment_opened", null, null, null, null, null, null, null, null, null, "moment-v1", 0L)
        }
        val catalog = app.catalogRepositoryForCurrentSession()!!
        // Built as TelvitorViewModelFactory builds it.
        val vm = PreferencesViewModel(
            app.personalizationPrefs,
            TasteLoader(catalog, app.playbackProgressRepository, app.watchHistoryRepository, app.favoriteRepository, app.ratingRepository, app.personalizationPrefs),
            app.ratingRepository, app.favoriteRepository, app.watchHistoryRepository, app.playbackProgressRepository,
            app.panelRepository, mac, { app.momentConfig.retentionDays }, { app.progressSync.clearRemote() },
            { app.currentProfile.serverId }, "Perfil",
        )
        var editTaste = false
        compose.setContent { PreferencesScreen(vm, onBack = {}, onEditTaste = { editTaste = true }) }
        compose.onNodeWithText("Continuar assistindo em todos os aparelhos").performClick()
        // The status text shows once the toggle is handled, after which syncProgress must be off.
        waitForText("Sincronização desligada")
        assertTrue(!app.personalizationPrefs.syncProgress)
        // The remote clear runs in the background; the loop ends when the pull returns no items,
        // and a result that is not Success also counts as empty here.
        compose.waitUntil(10_000) {
            runBlocking { (panel.pullSyncedProgress(mac, 20) as? PanelResult.Success)?.data?.items.isNullOrEmpty() }
        }
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Redefinir recomendações"))
        compose.onNodeWithText("Redefinir recomendações").performClick()
        // The second click confirms the reset.
        compose.onNodeWithText("Redefinir").performClick()
        waitForText("Recomendações redefinidas")
        val again = runBlocking { panel.forgetMomentData(mac) } as PanelResult.Success
        // A second forget deletes 0 rows, showing the reset already removed this device's Moment
        // events.
        assertEquals(0, again.data.deleted)
        compose.onNodeWithText("Escolher meus gêneros favoritos").performClick()
        assertTrue(editTaste)
        // Sync is switched back on so later tests start with it enabled.
        app.personalizationPrefs.syncProgress = true
        assertNotNull(vm)
    }
}
