package com.telvitor.app.ui.home

import androidx.activity.ComponentActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onNodeWithTag
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelProvider
import com.telvitor.app.data.AppGraph
import com.telvitor.app.domain.HomeFeaturedItem
import com.telvitor.app.navigation.TelvitorViewModelFactory
import com.telvitor.app.ui.home.components.HomeNavTab
import com.telvitor.stubs.StandIns
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.rules.RuleChain
import org.junit.runners.model.Statement
import org.robolectric.Shadows
import android.content.ComponentName
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import com.telvitor.app.core.MiniBannerPrefs
import com.telvitor.app.domain.PlaybackContentType
import com.telvitor.app.domain.PlaybackProgress
import com.telvitor.app.data.panel.PanelResult
import kotlinx.coroutines.runBlocking
import org.junit.After

/** Home through HomeScreen with the HomeViewModel the factory builds, over the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h2400dp")
class HomeScreenTest {
    /**
     * Kept as its own field so the chain below can wrap it; the activity this rule launches has to
     * be registered before it starts.
     */
    private val compose = createAndroidComposeRule<ComponentActivity>()

    /** The test activity is in no manifest: Robolectric's package manager is told of it first. */
    @get:Rule val chain: RuleChain = RuleChain.outerRule { base, _ ->
        object : Statement() {
            // The outer rule evaluates first, so the activity is added to the package manager
            // before the compose rule launches it; adding only if absent keeps repeated runs from
            // registering it twice.
            override fun evaluate() {
                Shadows.shadowOf(AppGraph.app.packageManager)
                    .addActivityIfNotPresent(ComponentName(AppGraph.app, ComponentActivity::class.java))
                base.evaluate()
            }
        }
    }.around(compose)
    private val rule get() = compose

    /**
     * Each UI callback passed in home appends a tag here, such as card:23:Title or tab:FILMES, so
     * a test can assert the user actions and their order as one list.
     */
    private val clicks = mutableListOf<String>()

    private val app get() = AppGraph.app

    /**
     * runBlocking waits until both suspend clears finish, so the next test starts with no stored
     * progress or history.
     */
    @After fun clearRows() = runBlocking {
        app.playbackProgressRepository.clearAll()
        app.watchHistoryRepository.clearAll()
    }

    /** [prepare] runs after the session is stored, before the factory builds the view model. */
    private fun home(prepare: suspend () -> Unit = {}): HomeViewModel {
        // Called only for its effect of storing the session; the returned value is not used.
        AppGraph.session()
        runBlocking { prepare() }
        // A new ViewModelStore on each call gives every test its own view model instead of one
        // kept across tests.
        val vm = ViewModelProvider(ViewModelStore(), TelvitorViewModelFactory(AppGraph.app))[HomeViewModel::class.java]
        // Loading starts before the UI composes, so the waits below can poll uiState directly.
        vm.loadIfNeeded()
        rule.setContent {
            // The screen collects uiState itself, so state changes made later through vm recompose
            // it.
            val state by vm.uiState.collectAsState()
            HomeScreen(
                state = state,
                onFeaturedClick = { clicks += "play:${it.title}" },
                onFeaturedDetails = { clicks += "details:${it.title}" },
                onCardClick = { card, row, _ -> clicks += "card:$row:${card.title}" },
                onProgressClick = { clicks += "resume:${it.title}" },
                onRowSeeAll = { row, _ -> clicks += "all:$row" },
                onTabSelected = { clicks += "tab:$it" },
                onRetry = vm::retry,
                onRetryRow = vm::retryRow,
                pendingFocusCategoryId = vm.pendingFocusCategoryId,
                pendingFocusMovieId = vm.pendingFocusMovieId,
                onClearPendingFocus = vm::clearPendingCardFocus,
                onProfileClick = { clicks += "profile" },
                onReconnectClick = { clicks += "recarregar" },
                onScreenVisibilityChanged = vm::setScreenVisible,
                onHeroFocusChanged = vm::setHeroFocused,
                onPreviousHeroRequested = vm::goToPreviousHero,
                onNextHeroRequested = vm::goToNextHero,
                loadMovieDetails = { vm.loadMovieDetails(it) },
                onMomentClick = { clicks += "moment" },
            )
        }
        return vm
    }

    /**
     * Polls until what holds for the current state, idling the main looper each round because that
     * is where the view model's coroutines resume; after 20 s check throws with the last state in
     * its message.
     */
    private fun waitFor(vm: HomeViewModel, what: (HomeUiState) -> Boolean) {
        val until = System.currentTimeMillis() + 20_000
        while (!what(vm.uiState.value)) {
            check(System.currentTimeMillis() < until) { "home state: " + vm.uiState.value }
            Shadows.shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        // Once the state matches, waits for Compose to finish recomposing so node queries see it.
        rule.waitForIdle()
    }

    /**
     * The cast throws unless the state is Content; each caller reaches it only after a wait that
     * proved Content.
     */
    private fun rows(vm: HomeViewModel) = (vm.uiState.value as HomeUiState.Content).rows

    private fun progress(id: Int, title: String, type: PlaybackContentType = PlaybackContentType.MOVIE, seriesId: Int? = null) =
        PlaybackProgress(id, type, seriesId, if (seriesId != null) 1 else null, if (seriesId != null) 1 else null, title,
            600_000, 6_000_000, StandIns.contentUrl + "/movie/x/y/$id.mp4", updatedAt = System.currentTimeMillis())

    /**
     * Unlike waitFor, it keeps polling while the row is missing or still Loading, then returns its
     * items; the final cast throws if the row settled in a state other than Content.
     */
    private fun waitForRow(vm: HomeViewModel, id: String): List<MovieCardUi> {
        val until = System.currentTimeMillis() + 20_000
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle()
            val row = (vm.uiState.value as? HomeUiState.Content)?.rows?.firstOrNull { it.categoryId == id }
            if (row != null && row.state !is HomeRowState.Loading) break
            check(System.currentTimeMillis() < until) { "home state: " + vm.uiState.value }
            Thread.sleep(50)
        }
        val row = (vm.uiState.value as HomeUiState.Content).rows.first { it.categoryId == id }
        return (row.state as HomeRowState.Content).items
    }

    /** Header, curated rows with the stand-in's titles. */
    @Test
    fun homeShowsRows() {
        val vm = home()
        // Sorted because the order of the cards within the row is not what this assertion checks.
        assertEquals(listOf(101, 102, 103), waitForRow(vm, "23").map { it.id }.sorted())
        rule.waitForIdle()
        rule.onNodeWithText("Início").assertExists()
        rule.onNodeWithText("Filmes Lançamentos").assertExists()
        // onAllNodes tolerates the title appearing more than once, where onNodeWithText would fail
        // on several matches.
        rule.onAllNodes(hasText("O Último Farol")).fetchSemanticsNodes().isNotEmpty().let(::assertTrue)
    }
    /** Top 10 follows the playback recorded at the panel. */
    @Test
    fun top10FromRankings() {
        val vm = home {
            val mac = app.authRepository.deviceId
            // Reads the highest score already ranked, so top plus one reports per title lift 107
            // and 304 above it; for example, a best score of 3 gives each title 4 events.
            val top = (app.panelRepository.getRankings("all") as PanelResult.Success).data.items.maxOfOrNull { it.score.toInt() } ?: 0
            repeat(top + 1) {
                app.panelRepository.reportPlaybackEvent(mac, "movie", 107, null, "Drama", "Hero", 600, 1)
                // The episode 3041 is reported with series id 304, and 304 is the id the series
                // Top 10 row is expected to lead with.
                app.panelRepository.reportPlaybackEvent(mac, "episode", 3041, 304, "Drama", "Hero", 600, 1)
            }
        }
        assertEquals(107, waitForRow(vm, TOP10_ROW_ID).first().id)
        assertEquals(304, waitForRow(vm, TOP10_SERIES_ROW_ID).first().id)
        rule.onNodeWithText(TOP10_ROW_TITLE).assertExists()
    }

    /** TMDb rows matched to the local index, and "Porque você viu X" from the history. */
    @Test
    fun tmdbAndWatchBasedRows() {
        val vm = home {
            // Both indexes are built for the all-categories key before the view model loads, so
            // the TMDb rows can be matched against local titles.
            val index = app.catalogIndexRepositoryForCurrentSession()!!
            index.ensureMoviesIndexed("__todos__"); index.ensureSeriesIndexed("__todos__")
            app.watchHistoryRepository.recordCompletion(progress(105, "A Casa do Rio"))
        }
        // Waits for the watch-based row itself to be listed, not only for Content.
        waitFor(vm) { s -> (s as? HomeUiState.Content)?.rows?.any { it.categoryId == "watch_based_recommendation" } == true }
        val trending = rows(vm).first { it.categoryId == TMDB_EM_ALTA_ROW_ID }.state as HomeRowState.Content
        assertTrue(trending.items.any { it.title == "O Último Farol" })
        val watched = rows(vm).first { it.categoryId == "watch_based_recommendation" }
        assertEquals("Porque você viu A Casa do Rio", watched.title)
        // The title the row is based on must not be recommended back inside that same row.
        assertTrue((watched.state as HomeRowState.Content).items.none { it.id == 105 })
    }

    /** Hero carousel from the catalog; next/previous; play and more info. */
    @Test
    fun heroCarousel() {
        val vm = home()
        waitFor(vm) { (it as? HomeUiState.Content)?.hero is HomeHeroState.Ready }
        val hero = (vm.uiState.value as HomeUiState.Content).hero as HomeHeroState.Ready
        // At least two items are needed for next and previous to change the index.
        assertTrue(hero.items.size > 1)
        vm.goToNextHero()
        // The index is read straight after the call, so this relies on goToNextHero updating
        // uiState without a looper pass.
        assertEquals(1, ((vm.uiState.value as HomeUiState.Content).hero as HomeHeroState.Ready).currentIndex)
        vm.goToPreviousHero()
        assertEquals(0, ((vm.uiState.value as HomeUiState.Content).hero as HomeHeroState.Ready).currentIndex)
        rule.waitForIdle()
        val first = hero.items[0]
        // The play button's label depends on whether the first hero item is a movie or a series.
        rule.onNodeWithText(if (first.contentType == com.telvitor.app.domain.FeaturedContentType.MOVIE) "Assistir" else "Ver série").performClick()
        rule.onNodeWithText("Mais informações").performClick()
        rule.onNodeWithText("Meu Momento").performClick()
        // Exact list equality, so any extra or reordered callback fails the test.
        assertEquals(listOf("play:${first.title}", "details:${first.title}", "moment"), clicks)
    }

    /** Continue watching follows the progress store live; a click resumes. */
    @Test
    fun continueWatching() {
        val vm = home()
        waitForRow(vm, "23")
        // Saved only after the first load, so the row has to follow the store live rather than
        // from a one-off read.
        runBlocking { app.playbackProgressRepository.saveProgress(progress(106, "Cartas ao Mar")) }
        waitFor(vm) { s -> (s as HomeUiState.Content).continueWatching.any { it.contentId == 106 } }
        rule.onNodeWithText("Continuar assistindo").assertExists()
        // The semantics action clicks the node beside the title without needing it on screen or
        // hit-testable.
        rule.onAllNodes(hasClickAction() and hasAnySibling(hasText("Cartas ao Mar")))[0].performSemanticsAction(SemanticsActions.OnClick)
        assertEquals(listOf("resume:Cartas ao Mar"), clicks)
    }

    /** With enough taste, the panel's home_compose plan is cached and applied on the next load. */
    @Test
    fun personalisedHome() {
        val vm = home {
            // Three completed titles give the taste history this test relies on for the panel to
            // return a plan.
            listOf(105 to "A Casa do Rio", 106 to "Cartas ao Mar", 107 to "O Juiz de Pedra")
                .forEach { (id, t) -> app.watchHistoryRepository.recordCompletion(progress(id, t)) }
        }
        waitForRow(vm, "23")
        val until = System.currentTimeMillis() + 20_000
        // The plan is cached in the background; once it is there, retry makes the view model load
        // again and apply it.
        while (app.personalizationPrefs.homePlanJson == null) { check(System.currentTimeMillis() < until); Thread.sleep(50) }
        vm.retry()
        waitFor(vm) { s -> (s as? HomeUiState.Content)?.rows?.any { it.categoryId.startsWith("for_you_") } == true }
        val row = rows(vm).first { it.categoryId.startsWith("for_you_") }
        assertTrue(row.title, row.title.startsWith("Para você"))
    }

    /** A kids profile sees only the categories its policy allows. */
    @Test
    fun kidsProfile() {
        val vm = home {
            // The !! and the check stop the test at once if creating or switching to the kids
            // profile fails.
            val kid = app.createProfile("Kid", 1, true)!!
            check(app.switchProfile(kid.id))
        }
        waitForRow(vm, "19")
        // Only categories 19 and 210 may show for this profile, so any other row fails the set
        // comparison.
        assertEquals(setOf("19", "210"), rows(vm).map { it.categoryId }.toSet())
        rule.onAllNodes(hasText("Pipoca e o Dragão")).fetchSemanticsNodes().isNotEmpty().let(::assertTrue)
        rule.onAllNodesWithText("Sessão Restrita").fetchSemanticsNodes().isEmpty().let(::assertTrue)
        app.switchProfile("main")
    }

    /** A card opens details (and is the focus to return to), "Ver mais" opens the catalog, a row retries. */
    @Test
    fun cardAndSeeMore() {
        val vm = home()
        waitForRow(vm, "23")
        rule.waitForIdle()
        // The first clickable node described by the title is the card; its click must report row
        // 23.
        rule.onAllNodes(hasContentDescription("Caminhos de Areia") and hasClickAction())[0].performSemanticsAction(SemanticsActions.OnClick)
        rule.onAllNodes(hasText("VER MAIS") and hasClickAction())[0].performSemanticsAction(SemanticsActions.OnClick)
        assertEquals("card:23:Caminhos de Areia", clicks[0])
        assertTrue(clicks[1], clicks[1].startsWith("all:"))
        // Sets the card focus target and reads it back through the view model's properties.
        vm.setPendingCardFocus("23", 102)
        assertEquals("23" to 102, vm.pendingFocusCategoryId to vm.pendingFocusMovieId)
        vm.retryRow("23")
        // After retryRow the row settles again with the same three items seen in homeShowsRows.
        assertEquals(3, waitForRow(vm, "23").size)
    }

    /** A card that keeps the focus widens into a mini-banner with the plot. */
    @Test
    fun miniBanner() {
        // The mini-banner preference is turned on before loading and set back to false at the end.
        val vm = home { MiniBannerPrefs.init(AppGraph.context); MiniBannerPrefs.set(true) }
        waitForRow(vm, "23")
        rule.waitForIdle()
        val card = hasContentDescription("Caminhos de Areia") and hasClickAction()
        // Focus entering the list from outside goes through its focusRestorer to the hero, as on a
        // TV; the second request then moves within the list to the card.
        waitFor(vm) { (it as? HomeUiState.Content)?.hero is HomeHeroState.Ready }
        rule.onAllNodes(card)[0].requestFocus()
        rule.onAllNodes(card)[0].requestFocus()
        // Advancing the Compose clock in 200 ms steps lets the focused card's time pass, and the
        // loop ends once the card node also carries the plot text.
        rule.waitUntil(10_000) {
            Shadows.shadowOf(Looper.getMainLooper()).idle()
            rule.mainClock.advanceTimeBy(200)
            rule.onAllNodes(card and hasText("Dois irmãos atravessam o sertão", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
        MiniBannerPrefs.set(false)
    }

    /** The server message shows once per process and is acknowledged. */
    @Test
    fun serverMessage() {
        // done lives for the whole process, so it is reset first; otherwise a message already
        // shown in an earlier test would be skipped.
        ServerMessageSession.done = false
        StandIns.start().postMacMessage("Aviso", "Manutenção às 23h")
        val vm = home {
            val pending = app.panelRepository.getMacMessage(app.authRepository.deviceId)
            // Confirms the panel reports the message as pending for this device before home reads
            // it.
            check((pending as PanelResult.Success).data.showMessage) { "panel: $pending" }
        }
        rule.waitUntil(10_000) {
            Shadows.shadowOf(Looper.getMainLooper()).idle()
            rule.mainClock.advanceTimeBy(200)
            rule.onAllNodesWithText("Manutenção às 23h").fetchSemanticsNodes().isNotEmpty()
        }
        rule.onNodeWithText("OK").performClick()
        // After OK the message is gone from the screen and the session flag is set.
        rule.onAllNodesWithText("Manutenção às 23h").fetchSemanticsNodes().isEmpty().let(::assertTrue)
        assertTrue(ServerMessageSession.done)
        val until = System.currentTimeMillis() + 10_000
        // The acknowledgement reaches the panel in the background, so this polls for up to 10 s
        // until showMessage turns false.
        while ((runBlocking { app.panelRepository.getMacMessage(app.authRepository.deviceId) } as PanelResult.Success).data.showMessage) {
            check(System.currentTimeMillis() < until) { "not acknowledged" }; Thread.sleep(50)
        }
    }

    /** Header tabs, Recarregar and Perfil. */
    @Test
    fun header() {
        val vm = home()
        waitForRow(vm, "23")
        rule.onNodeWithText("Filmes").performClick()
        rule.onNodeWithText("Séries").performClick()
        rule.onNodeWithText("Recarregar").performClick()
        rule.onNodeWithText("Perfil").performClick()
        // containsAll leaves the order and any other recorded entries free.
        assertTrue(clicks.toString(), clicks.containsAll(listOf("tab:FILMES", "tab:SERIES", "recarregar", "profile")))
    }
}
