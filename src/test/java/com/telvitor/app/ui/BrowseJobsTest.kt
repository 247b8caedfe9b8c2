/*
 * Drives each browse screen (movie and series catalogs, details, episodes, filmography, trailer,
 * search and My List) with its real view model against the content, panel and TMDb endpoints that
 * StandIns starts. Before every test a session pointing at StandIns.contentUrl is saved, so the
 * per-session catalog repositories exist; after every test favourites, ratings, resume points and
 * history are cleared, so no test sees another's user data. Detail routes are hosted by
 * detailsHost, which registers them with the same destination pieces the app uses. The tests then
 * click through semantics actions and check Room, the back stack or the intent that would start
 * PlayerActivity.
 */
package com.telvitor.app.ui

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.test.core.app.ApplicationProvider
import com.telvitor.app.TelvitorApp
import com.telvitor.app.core.model.AuthResponse
import com.telvitor.app.domain.FavoriteContentType
import com.telvitor.app.domain.PlaybackContentType
import com.telvitor.app.domain.PlaybackProgress
import com.telvitor.app.domain.SearchResultItem
import com.telvitor.app.navigation.MovieDetailsComposable
import com.telvitor.app.navigation.MyListViewModelFactory
import com.telvitor.app.navigation.Routes
import com.telvitor.app.navigation.SearchViewModelFactory
import com.telvitor.app.ui.mylist.MyListScreen
import com.telvitor.app.ui.mylist.MyListViewModel
import com.telvitor.app.ui.player.PlayerActivity
import com.telvitor.app.ui.search.SearchScreen
import com.telvitor.app.ui.search.SearchTab
import com.telvitor.app.ui.search.SearchViewModel
import android.webkit.WebView
import android.view.View
import android.view.ViewGroup
import com.telvitor.app.domain.MovieItem
import com.telvitor.app.domain.SeriesItem
import com.telvitor.app.navigation.ActorFilmographyRoute
import com.telvitor.app.navigation.MoviesCatalogFactory
import com.telvitor.app.navigation.SeriesDetailsDestination
import com.telvitor.app.navigation.SeriesEpisodesDestination
import com.telvitor.app.navigation.TrailerDestination
import com.telvitor.app.ui.movies.MoviesCatalogScreen
import com.telvitor.app.ui.movies.MoviesCatalogViewModel
import com.telvitor.app.ui.series.SeriesCatalogScreen
import com.telvitor.app.ui.series.SeriesCatalogViewModel
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import com.telvitor.app.core.db.CatalogSeriesEntity
import com.telvitor.app.core.db.TelvitorDatabase
import com.telvitor.app.data.repository.MovieYearsSync
import java.io.File
import com.telvitor.stubs.FakeAndroidKeyStore
import com.telvitor.stubs.StandIns
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Each browse screen with its real view model, behind a stored session, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land")
class BrowseJobsTest {
    /**
     * Not a rule on its own: it runs inside the chain below, after the host activity is
     * registered.
     */
    val compose = createAndroidComposeRule<ComponentActivity>()

    /** The test host activity is not in the app's manifest: it is registered before the rule starts it. */
    @get:Rule val rules: RuleChain = RuleChain.outerRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                // addActivityIfNotPresent leaves an existing entry as it is, so this can run
                // before every test.
                shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
                base.evaluate()
            }
        }
    }.around(compose)
    private val app: TelvitorApp get() = ApplicationProvider.getApplicationContext()

    companion object {
        @BeforeClass @JvmStatic fun standIns() {
            // Done once per class: the keystore fake is in place before the first session is
            // saved, and the endpoints stay up for all tests.
            FakeAndroidKeyStore.install()
            StandIns.start()
        }
    }

    @Before fun session() {
        // A fresh session before each test; the *ForCurrentSession calls below rely on it to
        // return repositories.
        app.sessionStore.saveSession(
            AuthResponse(
                status = "ok", dns = listOf(StandIns.contentUrl), username = StandIns.username, password = StandIns.password,
                allowMovies = true, allowSeries = true,
            )
        )
    }

    /**
     * Runs after every test so favourites, ratings, resume points and history from one test cannot
     * change the counts or screens of the next.
     */
    @After fun clearUserData() = runBlocking {
        app.favoriteRepository.clearAll(); app.ratingRepository.clearAll()
        app.playbackProgressRepository.clearAll(); app.watchHistoryRepository.clearAll()
    }

    private fun waitForText(text: String, timeout: Long = 20_000) = compose.waitUntil(timeout) {
        // Substring matching finds counts and labels inside longer text, such as "Filmes (3)"
        // within a tab label.
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun waitForCard(title: String, timeout: Long = 20_000) = compose.waitUntil(timeout) {
        // Cards are found by a content description equal to the title, which avoids matching the
        // same title where it appears as plain text.
        compose.onAllNodesWithContentDescription(title).fetchSemanticsNodes().isNotEmpty()
    }

    /** Waits for a Room condition, letting the main looper run the view model's continuations between checks. */
    private fun waitForRoom(condition: suspend () -> Boolean) = compose.waitUntil(10_000) {
        // waitForIdle lets Compose and the main looper settle before each Room read, so the view
        // model's write has a chance to land between checks.
        compose.waitForIdle()
        runBlocking { condition() }
    }

    /** A click through the node's own click action (a touch can land after the hero scrolls itself into view). */
    private fun click(text: String) = compose.onNodeWithText(text, substring = true).performSemanticsAction(SemanticsActions.OnClick)

    /**
     * Gives the next started intent only when it targets PlayerActivity; any other intent gives
     * null, and the callers' !! then fails.
     */
    private fun startedPlayer() = shadowOf(compose.activity).nextStartedActivity?.takeIf {
        it.component?.className == PlayerActivity::class.java.name
    }

    /** The app's detail routes, registered as the NavHost registers them, each through its destination piece. */
    private fun detailsHost(start: String, onNav: (NavHostController) -> Unit = {}) = compose.setContent {
        val nav = rememberNavController()
        val context = LocalContext.current
        // Called on every composition, so the test always holds the controller this host uses.
        onNav(nav)
        NavHost(nav, startDestination = start) {
            // The argument lists match the route patterns: the ids are ints, and the category and
            // source row are optional strings that default to null.
            composable(
                Routes.MOVIE_DETAILS_PATTERN,
                arguments = listOf(
                    navArgument("movieId") { type = NavType.IntType },
                    navArgument("categoryName") { type = NavType.StringType; nullable = true; defaultValue = null },
                    navArgument("sourceRow") { type = NavType.StringType; nullable = true; defaultValue = null },
                ),
            ) { MovieDetailsComposable(context, nav, app)(this, it) }
            composable(
                Routes.SERIES_DETAILS_PATTERN,
                arguments = listOf(
                    navArgument("seriesId") { type = NavType.IntType },
                    navArgument("categoryName") { type = NavType.StringType; nullable = true; defaultValue = null },
                    navArgument("sourceRow") { type = NavType.StringType; nullable = true; defaultValue = null },
                ),
            ) { SeriesDetailsDestination(context, nav, app)(this, it) }
            composable(
                Routes.SERIES_EPISODES_PATTERN,
                arguments = listOf(navArgument("seriesId") { type = NavType.IntType }, navArgument("initialSeason") { type = NavType.IntType }),
            ) { SeriesEpisodesDestination(it, context, nav, app) }
            // The trailer route carries only the video id, as a string.
            composable(Routes.TRAILER_PATTERN, arguments = listOf(navArgument("videoId") { type = NavType.StringType })) {
                TrailerDestination(it, nav)
            }
            composable(
                Routes.ACTOR_FILMOGRAPHY_PATTERN,
                arguments = listOf(
                    navArgument("personId") { type = NavType.IntType },
                    navArgument("name") { type = NavType.StringType; defaultValue = "" },
                    navArgument("profilePath") { type = NavType.StringType; nullable = true; defaultValue = null },
                ),
            ) { ActorFilmographyRoute(nav, app)(this, it) }
        }
    }

    /**
     * Exact text plus a click action, so "Drama", "Ano" or "2019" hit the chip and not a longer
     * label or card that contains the same text.
     */
    private fun clickExact(text: String) = compose.onNode(hasText(text) and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)

    /**
     * Saves a resume point for an episode of series 301 lasting 2_700_000 ms. For example, 600_000
     * ms is about 22% through, which leaves the point in progress.
     */
    private fun episodeProgress(id: Int, season: Int, episode: Int, positionMs: Long) = runBlocking {
        app.playbackProgressRepository.saveProgress(
            PlaybackProgress(id, PlaybackContentType.EPISODE, seriesId = 301, seasonNumber = season, episodeNumber = episode, title = "Fronteira Norte",
                positionMs = positionMs, durationMs = 2_700_000, playableUrl = "${StandIns.contentUrl}/series/u/p/$id.mp4", updatedAt = System.currentTimeMillis()),
        )
    }

    /** The movies catalog pages the stand-in's titles, a category and a year filter narrow them, a card opens. */
    @Test
    fun moviesCatalogPagesAndFilters() {
        // Movie years come from the panel's movie_years.json, synced into the index after the start's indexing.
        runBlocking {
            // The years come from the panel's file and are written into index rows, so the movies
            // have to be indexed first; the sync step then reads movie_years.json from filesDir.
            app.catalogIndexRepositoryForCurrentSession()!!.ensureMoviesIndexed("__todos__")
            MovieYearsSync(TelvitorDatabase.getInstance(app).catalogMovieDao(), File(app.filesDir, "movie_years.json")).sync()
        }
        // Created through the app's factory, with both optional arguments null.
        val vm = MoviesCatalogFactory(app, null, null).create(MoviesCatalogViewModel::class.java)
        var opened: MovieItem? = null
        compose.setContent {
            val state by vm.uiState.collectAsState()
            // Loads once when the screen first composes.
            LaunchedEffect(Unit) { vm.loadInitial() }
            MoviesCatalogScreen(state, {}, {}, {}, vm::selectCategory, vm::applyFilter, vm::clearFilters, vm::applyLanguage, vm::loadMore, { opened = it }, vm::updateScrollPosition)
        }
        waitForCard("O Último Farol")
        clickExact("Drama")
        // The Drama category narrows the list to 3 titles.
        waitForText("3 título(s) encontrado(s)")
        waitForCard("A Casa do Rio")
        clickExact("Ano")
        waitForText("2019")
        clickExact("2019")
        // Adding the 2019 year filter narrows it to 1, and the card checked next is gone from the
        // result.
        waitForText("1 título(s) encontrado(s)")
        assertTrue(compose.onAllNodesWithContentDescription("Cartas ao Mar").fetchSemanticsNodes().isEmpty())
        compose.onNodeWithContentDescription("A Casa do Rio").performSemanticsAction(SemanticsActions.OnClick)
        // Clicking the remaining card hands movie 105 to the screen's open callback.
        assertEquals(105, opened?.id)
    }

    /** The series catalog, the same for series; the year chip filters by year (not genre). */
    @Test
    fun seriesCatalogPagesAndFilters() {
        // Built directly from the two per-session repositories rather than through a factory.
        val vm = SeriesCatalogViewModel(app.catalogRepositoryForCurrentSession(), app.catalogIndexRepositoryForCurrentSession())
        var opened: SeriesItem? = null
        compose.setContent {
            val state by vm.uiState.collectAsState()
            LaunchedEffect(Unit) { vm.loadInitial() }
            SeriesCatalogScreen(state, {}, {}, {}, vm::selectCategory, vm::applyFilter, vm::clearFilters, vm::applyLanguage, vm::loadMore, { opened = it }, vm::updateScrollPosition)
        }
        waitForCard("Vida de Hospital")
        clickExact("Netflix")
        waitForCard("Os Detetives do Sul")
        // After choosing the Netflix category, a series outside it has to drop out of the list.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Vida de Hospital").fetchSemanticsNodes().isEmpty() }
        clickExact("Ano")
        clickExact("2021")
        // The 2021 year chip removes a series from a different year while the 2021 one stays,
        // which shows the chip filters by year.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Fronteira Norte").fetchSemanticsNodes().isEmpty() }
        waitForCard("Os Detetives do Sul")
        compose.onNodeWithContentDescription("Os Detetives do Sul").performSemanticsAction(SemanticsActions.OnClick)
        assertEquals(302, opened?.id)
    }

    /** Movie details load from the content server; favourite and rating land in Room; play starts the player; trailer opens its route. */
    @Test
    fun movieDetailsShowAndAct() {
        lateinit var nav: NavHostController
        // The category and source row given to the route come back as extras on the player intent
        // further down.
        detailsHost(Routes.movieDetails(101, "Lançamentos", "Meus Favoritos")) { nav = it }
        waitForText("O Último Farol")
        click("Minha lista")
        // The button label changes once the favourite is saved; Room is then read directly to
        // confirm it.
        waitForText("Na lista")
        assertTrue(runBlocking { app.favoriteRepository.isFavorite(101, FavoriteContentType.MOVIE) })
        click("Gostei")
        // "Gostei" is stored as rating 1.
        waitForRoom { app.ratingRepository.get(101, FavoriteContentType.MOVIE) == 1 }
        click("Assistir")
        // No player runs under Robolectric; the intent that would start it is read back instead.
        val intent = startedPlayer()!!
        assertEquals(101, intent.getIntExtra(PlayerActivity.EXTRA_CONTENT_ID, 0))
        assertTrue(intent.getStringExtra(PlayerActivity.EXTRA_STREAM_URL)!!.endsWith("/101.mp4"))
        assertEquals("Meus Favoritos", intent.getStringExtra(PlayerActivity.EXTRA_SOURCE_ROW))
        assertEquals("Lançamentos", intent.getStringExtra(PlayerActivity.EXTRA_CATEGORY_NAME))
        click("Trailer")
        // The trailer route receives the video id the details screen got for this movie.
        compose.waitUntil(5_000) { nav.currentBackStackEntry?.arguments?.getString("videoId") == "aaaaaaaaaaa" }
    }

    /** Series details resume the saved episode, favourite and rating land in Room, "Ver lista" opens the season's episodes. */
    @Test
    fun seriesDetailsShowAndAct() {
        // Saving season 1, episode 2 at 600_000 ms makes the details screen offer to resume T1 E2.
        episodeProgress(30112, 1, 2, 600_000)
        lateinit var nav: NavHostController
        detailsHost(Routes.seriesDetails(301, "Netflix", "Netflix")) { nav = it }
        waitForText("Fronteira Norte")
        waitForText("CONTINUAR T1 E2")
        click("CONTINUAR T1 E2")
        val intent = startedPlayer()!!
        assertEquals(30112, intent.getIntExtra(PlayerActivity.EXTRA_CONTENT_ID, 0))
        // The player starts at the saved position, not at 0.
        assertEquals(600_000L, intent.getLongExtra(PlayerActivity.EXTRA_START_POSITION_MS, 0))
        click("Minha lista")
        waitForText("Na lista")
        assertTrue(runBlocking { app.favoriteRepository.isFavorite(301, FavoriteContentType.SERIES) })
        click("Amei!")
        // "Amei!" is stored as rating 2.
        waitForRoom { app.ratingRepository.get(301, FavoriteContentType.SERIES) == 2 }
        click("Ver lista")
        // The current destination's route is the pattern it was registered with, which is what
        // this compares against.
        compose.waitUntil(5_000) { nav.currentBackStackEntry?.destination?.route == Routes.SERIES_EPISODES_PATTERN }
    }

    /** The episode list shows the season's episodes and plays one from its saved position. */
    @Test
    fun episodesPlayWithResume() {
        // 900_000 ms into episode 2 of season 1 (about 33% of 2_700_000 ms).
        episodeProgress(30112, 1, 2, 900_000)
        detailsHost(Routes.seriesEpisodes(301, 1))
        waitForText("1. O Rio")
        click("2. A Balsa")
        val intent = startedPlayer()!!
        assertEquals(30112, intent.getIntExtra(PlayerActivity.EXTRA_CONTENT_ID, 0))
        assertEquals(900_000L, intent.getLongExtra(PlayerActivity.EXTRA_START_POSITION_MS, 0))
        // The episode number and the resume point both reach the player intent.
        assertEquals(2, intent.getIntExtra(PlayerActivity.EXTRA_EPISODE, 0))
        click("Temporada 2")
        // Switching the season tab loads season 2's own episode list.
        waitForText("1. Retorno")
    }

    /** The filmography maps the person's TMDb credits to local titles, with counts per tab; a series opens its details. */
    @Test
    fun filmographyMapsCreditsToLocalTitles() {
        // The titles the home rows and catalogs have loaded are what the credits map to.
        runBlocking {
            // Credits can only map to titles already in the catalog repository, so the two movie
            // categories and one series category are loaded first.
            val catalog = app.catalogRepositoryForCurrentSession()!!
            listOf("23", "27").forEach { catalog.loadMoviesForCategory(it) }
            catalog.loadSeriesForCategory("395")
        }
        lateinit var nav: NavHostController
        detailsHost(Routes.actorFilmography(700002, "Rafael Duarte")) { nav = it }
        // Person 700002's credits map to 3 local movies and 1 local series.
        waitForText("Filmes (3)")
        compose.onNodeWithText("Séries (1)").assertExists()
        // No credit is shown as unavailable, so every credit found a local title.
        assertTrue(compose.onAllNodesWithText("Indisponível").fetchSemanticsNodes().isEmpty())
        clickExact("SÉRIE")
        // The series chip opens series 301, and the source row is set to "Filmografia".
        compose.waitUntil(5_000) { nav.currentBackStackEntry?.arguments?.getInt("seriesId") == 301 }
        assertEquals("Filmografia", nav.currentBackStackEntry?.arguments?.getString("sourceRow"))
    }

    /** The trailer route's WebView loads the inline YouTube IFrame page for the movie's video id, with youtube.com as its base. */
    @Test
    fun trailerPageInWebView() {
        detailsHost(Routes.trailer("aaaaaaaaaaa"))
        compose.onNodeWithContentDescription("Fechar trailer").assertExists()
        // Depth-first walk of the view tree that returns the first WebView found, or null when
        // there is none.
        fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val web = find(compose.activity.window.decorView)!!
        // Robolectric's shadow records the last loadDataWithBaseURL call, so the page and base URL
        // can be checked without a browser.
        val loaded = shadowOf(web).lastLoadDataWithBaseURL
        assertEquals("https://www.youtube.com", loaded.baseUrl)
        assertTrue(loaded.data.contains("https://www.youtube.com/iframe_api"))
        assertTrue(loaded.data.contains("videoId: 'aaaaaaaaaaa'"))
    }

    /** Recent titles first; a typed query finds the stand-in's title; clearing the query goes back to the recents. */
    @Test
    fun searchFindsATitle() {
        // Made through the app's factory, as the NavHost does.
        val vm = SearchViewModelFactory(app).create(SearchViewModel::class.java)
        var opened: SearchResultItem? = null
        compose.setContent {
            val state by vm.uiState.collectAsState()
            LaunchedEffect(Unit) { vm.loadInitial() }
            SearchScreen(state, vm::onQueryChanged, vm::selectTab, vm::loadMore, { opened = it }, {}, {})
        }
        waitForText("ADICIONADOS RECENTEMENTE")
        compose.onNodeWithContentDescription("Pesquisar filmes e séries").performTextInput("farol")
        // The query "farol" matches one movie and no series.
        waitForText("Filmes (1)")
        compose.onNodeWithText("Séries (0)").assertExists()
        // The title can appear on more than one node; the first one is clicked.
        compose.onAllNodesWithContentDescription("O Último Farol").onFirst().performClick()
        assertEquals(101, opened?.id)
        compose.onNodeWithContentDescription("Pesquisar filmes e séries").performTextClearance()
        waitForText("ADICIONADOS RECENTEMENTE")
        // A catalog refresh between pages puts 15 newer series first, so the next series page only
        // repeats the shown ones; paging counts the rows read, so it ends instead of fetching that
        // page again and again.
        val seriesDao = TelvitorDatabase.getInstance(app).catalogSeriesDao()
        // Row i gets id 900_000 + i and added time added - i. The first batch runs from 1_000 down
        // to 971, and the second batch (2_000 - 30 down to 2_000 - 44, so 1_970 to 1_956) is newer
        // than all of it.
        fun lote(ids: IntRange, added: Long) = ids.map { CatalogSeriesEntity(900_000 + it, "Lote $it", "p.jpg", null, null, null, null, added - it, titleNormalized = "lote $it") }
        runBlocking { seriesDao.upsertAll(lote(0..29, 1_000)) }
        compose.onNodeWithContentDescription("Pesquisar filmes e séries").performTextInput("lote")
        // All 30 rows of the first batch match "lote".
        waitForText("Séries (30)")
        // The 15 newer rows go in after the first page was read, which pushes the rows already
        // shown further back.
        runBlocking { seriesDao.upsertAll(lote(30..44, 2_000)) }
        vm.selectTab(SearchTab.SERIES)
        vm.loadMore()
        // Waits until the page load finishes, letting Compose settle on each poll.
        compose.waitUntil(5_000) { compose.waitForIdle(); !vm.uiState.value.isLoadingMore }
        // The list still holds 15 series and reports nothing more, so the page that only repeated
        // shown rows ended paging instead of being fetched again.
        assertEquals(15, vm.uiState.value.seriesResults.size)
        assertFalse(vm.uiState.value.hasMoreForSelectedTab)
    }

    /** My list shows continue watching, favourites and history from Room, and clears them all. */
    @Test
    fun myListShowsAndClears() {
        runBlocking {
            // Seeds one favourite and one resume point that My List should show.
            app.favoriteRepository.toggleFavorite(105, FavoriteContentType.MOVIE, "A Casa do Rio", null)
            // 1_200_000 of 6_000_000 ms is 20%, the label clicked below to resume.
            app.playbackProgressRepository.saveProgress(
                PlaybackProgress(102, PlaybackContentType.MOVIE, title = "Caminhos de Areia", positionMs = 1_200_000, durationMs = 6_000_000,
                    playableUrl = "${StandIns.contentUrl}/movie/u/p/102.mp4", updatedAt = System.currentTimeMillis()),
            )
        }
        val vm = MyListViewModelFactory(app).create(MyListViewModel::class.java)
        var resumed: PlaybackProgress? = null
        compose.setContent {
            val state by vm.uiState.collectAsState()
            // Only the resume callback and clearAll are wired; the other actions do nothing here.
            MyListScreen(state, {}, {}, {}, { resumed = it }, {}, {}, vm::clearAll)
        }
        waitForText("Meus Favoritos")
        compose.onNodeWithText("A Casa do Rio").assertExists()
        compose.onNodeWithText("Caminhos de Areia").assertExists()
        compose.onNodeWithText("20%").performClick()
        assertEquals(102, resumed?.contentId)
        compose.onNodeWithText("Limpar minha lista").performClick()
        // Clearing needs the confirmation button as well.
        compose.onNodeWithText("Limpar").performClick()
        waitForText("Sua lista está vazia.")
        // Room is checked too, so the cleared list is not only a screen state.
        assertTrue(runBlocking { app.favoriteRepository.observeFavorites().first().isEmpty() })
    }
}
