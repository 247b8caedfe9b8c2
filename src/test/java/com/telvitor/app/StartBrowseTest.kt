package com.telvitor.app

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.telvitor.app.domain.FavoriteContentType
import com.telvitor.app.ui.player.PlayerActivity
import com.telvitor.app.ui.player.PlayerFormatPrefs
import com.telvitor.app.ui.player.ScreenFormat
import com.telvitor.stubs.StandIns
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.HttpURLConnection
import java.net.URL

/** From the start: MainActivity with a stored session, through the header tabs, then the player with the intent the start hands it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV_SCREEN, application = SignedInApp::class)
class StartBrowseTest {
    @get:Rule val compose = ComposeHost.activityRule()
    private val app: TelvitorApp get() = ApplicationProvider.getApplicationContext()

    /** The profile's database outlives a test in this JVM: leave it as found for the next flow. */
    @After fun clearUserData() = runBlocking {
        app.favoriteRepository.clearAll(); app.ratingRepository.clearAll()
        app.playbackProgressRepository.clearAll(); app.watchHistoryRepository.clearAll()
    }

    private fun texts() = screenTexts(compose)
    private fun waitOn(what: String, cond: () -> Boolean) = waitOn(compose, what, 30, cond)
    private fun waitOnText(text: String) = waitOn("\"$text\"") { text in texts() }

    /** A click through the node's own click action, as the remote's centre key would. */
    private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
    private fun clickCard(title: String) {
        waitOn("the card $title") { compose.onAllNodesWithContentDescription(title).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithContentDescription(title).onFirst().performSemanticsAction(SemanticsActions.OnClick)
    }

    /** The PlayerActivity intent MainActivity starts next. */
    private fun searchFromHome(query: String) {
        waitForHome(compose)
        compose.onNodeWithContentDescription("Pesquisa").performClick()
        waitOnText("ADICIONADOS RECENTEMENTE")
        compose.onNodeWithContentDescription("Pesquisar filmes e séries").performTextInput(query)
    }
    private fun startedPlayer(scenario: ActivityScenario<MainActivity>): Intent {
        var player: Intent? = null
        waitOn("the player's start") {
            scenario.onActivity { player = shadowOf(it).nextStartedActivity }
            player?.component?.className == PlayerActivity::class.java.name
        }
        return player!!
    }

    /** PlayerActivity launched with [intent], once it knows the stream's duration. */
    private fun play(intent: Intent): ActivityScenario<PlayerActivity> = ActivityScenario.launch<PlayerActivity>(intent).also { s ->
        waitOn("the player ready") { on(s) { it.durationMsState > 0 } }
    }

    private fun <T> on(s: ActivityScenario<PlayerActivity>, block: (PlayerActivity) -> T): T {
        var out: T? = null
        s.onActivity { out = block(it) }
        @Suppress("UNCHECKED_CAST") return out as T
    }

    private fun playerKeys(s: ActivityScenario<PlayerActivity>, vararg codes: Int) = codes.forEach { code ->
        s.onActivity { it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code)); it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code)) }
        compose.waitForIdle()
    }

    /** Filmes tab, a category and a year, a movie's details and rating, its trailer page, an actor's filmography and a series in it. */
    @Test fun moviesTabToDetailsTrailerAndFilmography() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitForHome(compose)
            compose.onNodeWithText("Filmes").performClick()
            waitOnText("9 título(s) encontrado(s)")
            click("Lançamentos")
            waitOnText("4 título(s) encontrado(s)")
            click("Ano")
            waitOnText("2024")
            click("2024")
            waitOnText("2 título(s) encontrado(s)")
            assertFalse("Noite em Lisboa" in texts())
            clickCard("O Último Farol")
            waitOnText("Trailer")
            click("Gostei")
            waitOn("the rating in Room") { runBlocking { app.ratingRepository.get(101, FavoriteContentType.MOVIE) } == 1 }
            click("Trailer")
            waitOn("the trailer page") { compose.onAllNodesWithContentDescription("Fechar trailer").fetchSemanticsNodes().isNotEmpty() }
            fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
            scenario.onActivity { assertTrue(shadowOf(find(it.window.decorView)!!).lastLoadDataWithBaseURL.data.contains("videoId: 'aaaaaaaaaaa'")) }
            pressKeys(compose, scenario, KeyEvent.KEYCODE_BACK)
            waitOnText("Títulos similares")
            compose.onAllNodes(hasScrollToKeyAction()).onFirst().performScrollToKey("cast")
            waitOnText("Rafael Duarte")
            click("Rafael Duarte")
            waitOnText("Filmes (3)")
            click("Séries (1)")
            waitOn("the series tab") { "O Último Farol" !in texts() }
            click("SÉRIE")
            waitOnText("Ver lista >")
            assertTrue("Fronteira Norte" in texts())
        }
    }

    /**
     * Séries tab, a category and a year, the series' seasons, an episode played with the intent
     * the start hands on: keys, the next-episode card and its move of MainActivity to the next season's episodes,
     * back to the series details, the resume point in home's continue watching.
     */
    @Test fun seriesTabToAnEpisodeAndThePlayer() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitForHome(compose)
            compose.onNodeWithText("Séries").performClick()
            waitOnText("4 série(s) encontrada(s)")
            click("Netflix")
            waitOnText("Os Detetives do Sul")
            click("Ano")
            waitOnText("2022")
            click("2022")
            waitOn("the year filter") { "Os Detetives do Sul" !in texts() }
            clickCard("Fronteira Norte")
            waitOnText("Ver lista >")
            click("Temporada 2")
            waitOnText("Cheia")
            click("Temporada 1")
            waitOnText("Nevoeiro")
            click("E03")
            val intent = startedPlayer(scenario)
            assertEquals(30113, intent.getIntExtra(PlayerActivity.EXTRA_CONTENT_ID, 0))
            play(intent).use { player ->
                on(player) { assertEquals(301, it.seriesId); assertEquals(3, it.episodeNumber); assertTrue(it.player.playWhenReady) }
                playerKeys(player, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
                assertFalse(on(player) { it.player.playWhenReady })
                playerKeys(player, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
                waitOn("the next-episode card") { "Próximo episódio: Retorno" in texts() }
                playerKeys(player, KeyEvent.KEYCODE_DPAD_CENTER)
                waitOn("episode 2x1 playing") { on(player) { it.contentId == 30121 && it.durationMsState > 0 } }
                waitOnText("1. Retorno")
                on(player) { it.player.playWhenReady = false; it.requestSeekTo(500) }
                // Back dismisses the next episode's card, then asks for a second press, which exits.
                playerKeys(player, KeyEvent.KEYCODE_BACK)
                assertFalse("Próximo episódio: Cheia" in texts())
                playerKeys(player, KeyEvent.KEYCODE_BACK)
                assertTrue("Pressione VOLTAR novamente para sair" in texts())
                playerKeys(player, KeyEvent.KEYCODE_BACK)
                assertTrue(on(player) { it.isFinishing })
            }
            waitOn("the resume point in Room") { runBlocking { app.playbackProgressRepository.findProgress(30121) }?.positionMs == 500L }
            // The exit's event took MainActivity from the episodes to the series' details; back twice to home.
            waitOnText("Ver lista >")
            pressKeys(compose, scenario, KeyEvent.KEYCODE_BACK)
            waitOnText("1. Retorno")
            pressKeys(compose, scenario, KeyEvent.KEYCODE_BACK)
            waitOnText("Mais informações")
            // Down from the header to the hero, down again to "Continuar assistindo", whose card resumes the episode.
            pressKeys(compose, scenario, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)
            waitOnText("T2 • E1")
            pressKeys(compose, scenario, KeyEvent.KEYCODE_DPAD_CENTER)
            val resumed = startedPlayer(scenario)
            assertEquals(30121, resumed.getIntExtra(PlayerActivity.EXTRA_CONTENT_ID, 0))
            assertEquals(500L, resumed.getLongExtra(PlayerActivity.EXTRA_START_POSITION_MS, 0))
        }
    }

    /**
     * Pesquisa tab, a typed title opens its details; favourite, then the movie played
     * with the start's intent and left halfway: its audience report on the panel, then Minha lista shows it to continue
     * and as favourite; resumed from there to the end, it moves to the history; then the list is cleared.
     */
    @Test fun searchToMovieThenMyList() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            searchFromHome("farol")
            waitOnText("Filmes (1)")
            clickCard("O Último Farol")
            waitOnText("Trailer")
            click("Minha lista")
            waitOnText("Na lista")
            click("Assistir")
            play(startedPlayer(scenario)).use { player ->
                on(player) { assertEquals(101, it.contentId); assertTrue(it.player.playWhenReady) }
                // The screen format panel, kept for this profile.
                playerKeys(player, KeyEvent.KEYCODE_DPAD_DOWN)
                compose.onNodeWithText("Formato da tela").performClick()
                compose.onNodeWithText("Cinema").performClick()
                assertEquals(ScreenFormat.CINEMA, PlayerFormatPrefs(app, app.currentProfile.id).getFormat())
                playerKeys(player, KeyEvent.KEYCODE_BACK)
                on(player) { it.player.playWhenReady = false; it.requestSeekTo(500) }
                playerKeys(player, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BACK)
                assertTrue(on(player) { it.isFinishing })
            }
            val rankings = URL("${StandIns.panelUrl}/api/app.php?route=rankings&scope=movie")
            waitOn("the audience report on the panel") { (rankings.openConnection() as HttpURLConnection).inputStream.bufferedReader().readText().contains("\"content_id\":101") }
            // The exit's event left MainActivity on the movie's details; back to the search, then the Minha Lista tab.
            waitOnText("Na lista")
            pressKeys(compose, scenario, KeyEvent.KEYCODE_BACK)
            waitOnText("Filmes (1)")
            compose.onNodeWithText("Minha Lista").performClick()
            waitOnText("Meus Favoritos")
            click("50%")
            val resumed = startedPlayer(scenario)
            assertEquals(500L, resumed.getLongExtra(PlayerActivity.EXTRA_START_POSITION_MS, 0))
            play(resumed).use { player -> on(player) { it.player.playWhenReady = false; it.requestSeekTo(990) } }
            waitOnText("Histórico")
            assertFalse("50%" in texts())
            click("VISTO")
            waitOnText("Trailer")
            pressKeys(compose, scenario, KeyEvent.KEYCODE_BACK)
            waitOnText("Limpar minha lista")
            compose.onNodeWithText("Limpar minha lista").performClick()
            compose.onNodeWithText("Limpar").performClick()
            waitOnText("Sua lista está vazia.")
            assertTrue(runBlocking { app.favoriteRepository.observeFavorites().first().isEmpty() })
        }
    }

    /** A title found by search plays dubbed, and the player switches to its subtitled version. */
    @Test fun searchedTitleSwitchesToSubtitled() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            searchFromHome("lisboa")
            clickCard("Noite em Lisboa")
            waitOnText("Títulos similares")
            click("Assistir")
            play(startedPlayer(scenario)).use { player ->
                waitOn("the subtitled sibling") { on(player) { it.legendadoSiblingState != null } }
                compose.onNodeWithText("Legendado").performClick()
                waitOn("the subtitled version playing") { on(player) { it.contentId == 104 } }
            }
        }
    }
}
