package com.telvitor.app

import android.content.Intent
import android.view.KeyEvent
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.telvitor.app.core.MiniBannerPrefs
import com.telvitor.app.data.panel.PanelResult
import com.telvitor.app.domain.PlaybackContentType
import com.telvitor.app.domain.PlaybackProgress
import com.telvitor.app.ui.home.ServerMessageSession
import com.telvitor.app.ui.home.TOP10_ROW_TITLE
import com.telvitor.app.ui.home.TOP10_SERIES_ROW_TITLE
import com.telvitor.app.ui.player.PlayerActivity
import com.telvitor.stubs.StandIns
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Home from the start: MainActivity with a stored session, through the NavHost, by remote keys and clicks. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = TV_SCREEN, application = SignedInApp::class)
class StartHomeTest {
    @get:Rule val compose = ComposeHost.activityRule()
    private val app: TelvitorApp get() = ApplicationProvider.getApplicationContext()

    private fun texts() = screenTexts(compose)

    /** The profile's databases outlive a test in this JVM: what a test watched is cleared as the app clears it. */
    @After fun clearWatched() = runBlocking {
        app.playbackProgressRepository.clearAll()
        app.watchHistoryRepository.clearAll()
    }

    private fun waitOn(what: String, seconds: Long = 30, cond: () -> Boolean) = waitOn(compose, what, seconds, cond)

    private fun ActivityScenario<MainActivity>.keys(vararg codes: Int) = pressKeys(compose, this, *codes)

    /** Down (or [key]), row by row, until [text] is on the screen; late rows get a moment to arrive. */
    private fun ActivityScenario<MainActivity>.downTo(text: String, key: Int = KeyEvent.KEYCODE_DPAD_DOWN) {
        repeat(15) {
            if (runCatching { waitFor(text, 2) { texts().any { it.startsWith(text) } } }.isSuccess) return
            keys(key)
        }
        waitOn(text, 1) { texts().any { it.startsWith(text) } }
    }

    /** The activity MainActivity asked to start, once it has. */
    private fun ActivityScenario<MainActivity>.started(what: String): Intent {
        var intent: Intent? = null
        waitOn(what) { onActivity { intent = shadowOf(it).nextStartedActivity }; intent != null }
        return intent!!
    }

    /** The hero's title: it is shown in capitals. */
    private fun heroTitle() = texts().first { it.length > 5 && it == it.uppercase() && it.any(Char::isLetter) && it != "VER MAIS" }

    /** The first title after a row's title. */
    private fun firstCardOf(row: String) = texts().dropWhile { it != row }.drop(1).firstOrNull { it.length > 3 && "Ver todos" !in it }

    /** Whether a node matching [node] has the focus (the compose clock moved on, for the focus effects' delays). */
    private fun focused(node: SemanticsMatcher): Boolean {
        compose.mainClock.advanceTimeBy(100)
        return compose.onAllNodes(node and isFocused()).fetchSemanticsNodes().isNotEmpty()
    }

    private fun watched(id: Int, title: String, minutesAgo: Int = 0) = PlaybackProgress(id, PlaybackContentType.MOVIE, title = title, positionMs = 600_000,
        durationMs = 6_000_000, playableUrl = "${StandIns.contentUrl}/movie/${StandIns.username}/${StandIns.password}/$id.mp4",
        updatedAt = System.currentTimeMillis() - minutesAgo * 60_000L)

    /** Rows, rankings and TMDb rows; the hero's arrows, details, then Meu Momento to a card that plays. */
    @Test fun homeRowsHeroAndMomentToThePlayer() {
        runBlocking {
            // Plays the player reports to the panel (playback_event): the panel ranks 107 and series 304 first.
            val mac = app.authRepository.deviceId
            val top = (app.panelRepository.getRankings("all") as PanelResult.Success).data.items.maxOfOrNull { it.score.toInt() } ?: 0
            repeat(top + 1) {
                app.panelRepository.reportPlaybackEvent(mac, "movie", 107, null, "Drama", "Hero", 600, 1)
                app.panelRepository.reportPlaybackEvent(mac, "episode", 3041, 304, "Drama", "Hero", 600, 1)
            }
        }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitForHome(compose)
            // The header, the hero and the curated rows.
            assertTrue(texts().containsAll(listOf("Início", "Filmes", "Séries", "Minha Lista", "Recarregar", "Perfil", "Mais informações")))
            // With the hero focused (it stops rotating), its arrows move to the next title and back.
            scenario.keys(KeyEvent.KEYCODE_DPAD_DOWN)
            val first = heroTitle()
            compose.onNodeWithContentDescription("Próximo banner").performClick()
            waitOn("the next hero") { heroTitle() != first }
            compose.onNodeWithContentDescription("Banner anterior").performClick()
            waitOn("the previous hero") { heroTitle() == first }
            compose.onNodeWithText("Mais informações").performClick()
            waitOn("the hero title's details") { "Mais informações" !in texts() && texts().any { it.equals(first, ignoreCase = true) } }
            scenario.keys(KeyEvent.KEYCODE_BACK)
            waitOn("home again") { "Mais informações" in texts() }
            // Down the rows: the curated rows, TMDb's "em alta" matched to local titles, the panel's Top 10.
            scenario.downTo("Filmes Lançamentos")
            scenario.downTo("Filmes em Alta")
            scenario.downTo(TOP10_ROW_TITLE)
            waitOn("the Top 10's first card") { firstCardOf(TOP10_ROW_TITLE) == "O Juiz de Pedra" }
            scenario.downTo(TOP10_SERIES_ROW_TITLE)
            waitOn("the series Top 10's first card") { firstCardOf(TOP10_SERIES_ROW_TITLE) == "Vida de Hospital" }
            // Up to the hero's Meu Momento; a mood and a duration give titles that fit, and one plays.
            scenario.downTo("Meu Momento", KeyEvent.KEYCODE_DPAD_UP)
            compose.onNodeWithText("Meu Momento").performClick()
            waitOn("Meu Momento") { "Qual é o seu momento?" in texts() }
            compose.onNodeWithText("Quero me emocionar", substring = true).performClick()
            compose.onNodeWithText("Até 2 horas").performClick()
            compose.onNodeWithText("ENCONTRAR ALGO PARA MIM", substring = true).performClick()
            waitOn("the recommendations") { texts().any { "Prepare o lencinho" in it } }
            compose.onAllNodesWithText("Assistir")[0].performClick()
            val player = scenario.started("the player")
            assertEquals(PlayerActivity::class.java.name, player.component?.className)
            assertEquals("Meu Momento", player.getStringExtra(PlayerActivity.EXTRA_SOURCE_ROW))
            assertTrue(player.getIntExtra(PlayerActivity.EXTRA_CONTENT_ID, 0) in 105..107)
            compose.onAllNodesWithText("Mais informações")[0].performClick()
            waitOn("a recommendation's details") { "Sua avaliação" in texts() && "A Casa do Rio" in texts() }
        }
    }

    /** What was watched resumes from continue watching and gives a "Porque você viu" row, and the panel's plan for it is cached for the next launch. */
    @Test fun watchedTitlesResumeAndPersonaliseTheNextLaunch() {
        runBlocking {
            // As the player stores them: one title left halfway, three watched to the end.
            app.playbackProgressRepository.saveProgress(watched(103, "Noite em Lisboa"))
            listOf(106 to "Cartas ao Mar", 107 to "O Juiz de Pedra", 105 to "A Casa do Rio").forEachIndexed { i, (id, title) ->
                app.watchHistoryRepository.recordCompletion(watched(id, title, minutesAgo = 30 - i))
            }
        }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitForHome(compose)
            // Down from the header to the hero, down to continue watching (under the hero), and press its card.
            scenario.keys(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)
            waitOn("continue watching") { "Continuar assistindo" in texts() }
            scenario.keys(KeyEvent.KEYCODE_DPAD_CENTER)
            val player = scenario.started("the player")
            assertEquals(103, player.getIntExtra(PlayerActivity.EXTRA_CONTENT_ID, 0))
            assertEquals(600_000L, player.getLongExtra(PlayerActivity.EXTRA_START_POSITION_MS, 0))
            assertEquals("Continue Assistindo", player.getStringExtra(PlayerActivity.EXTRA_SOURCE_ROW))
            // A row from what was watched last, without it.
            scenario.downTo("Porque você viu A Casa do Rio")
            assertEquals("Caminhos de Areia", firstCardOf("Porque você viu A Casa do Rio"))
            // The panel's home_compose plan for this taste is kept for the next launch.
            waitOn("the panel's home plan cached") { app.personalizationPrefs.homePlanJson != null }
        }
    }

    /** A focused card widens; a card to details and back to the same focus; "Ver mais" to the catalog; the header's tabs; back on home asks before leaving. */
    @Test fun cardsSeeMoreAndHeaderTabs() {
        MiniBannerPrefs.set(true) // as Perfil's mini-banner switch stores it
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitForHome(compose)
            // Down to "Filmes Lançamentos", right to its second card: kept in focus, it widens with the plot.
            scenario.keys(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)
            val card = hasContentDescription("Caminhos de Areia") and hasClickAction()
            // The card's focus delay runs on the compose test clock, which is moved on while waiting.
            waitOn("the mini-banner") { focused(card and hasText("Dois irmãos atravessam o sertão", substring = true)) }
            // The card opens its details; back, the focus returns to it.
            scenario.keys(KeyEvent.KEYCODE_DPAD_CENTER)
            waitOn("Caminhos de Areia's details") { "Sua avaliação" in texts() && "Caminhos de Areia" in texts() }
            scenario.keys(KeyEvent.KEYCODE_BACK)
            waitOn("the focus back on the card") { focused(card) }
            // The row's "Ver mais" opens the movies catalog.
            compose.onAllNodes(hasText("VER MAIS") and hasClickAction())[0].performClick()
            waitOn("the movies catalog") { texts().any { "título(s) encontrado(s)" in it } }
            scenario.keys(KeyEvent.KEYCODE_BACK)
            waitOn("home") { "Filmes Lançamentos" in texts() }
            // Each header item opens its screen, and back returns home.
            listOf(
                hasText("Filmes") to "título(s) encontrado(s)", hasText("Séries") to "Fronteira Norte", hasText("Minha Lista") to "Sua lista está vazia.",
                hasContentDescription("Pesquisa") to "ADICIONADOS RECENTEMENTE", hasText("Recarregar") to "Recarregue agora, pelo código de recarga.",
                hasText("Perfil") to "PREFERÊNCIAS E PRIVACIDADE",
            ).forEach { (item, shown) ->
                compose.onNode(item and hasClickAction()).performClick()
                waitOn(shown) { "Filmes Lançamentos" !in texts() && texts().any { shown in it } }
                scenario.keys(KeyEvent.KEYCODE_BACK)
                waitOn("home") { "Filmes Lançamentos" in texts() }
            }
            // Back on home asks before leaving; continuing stays on home.
            scenario.keys(KeyEvent.KEYCODE_BACK)
            waitOn("the exit question") { texts().containsAll(listOf("CONTINUAR ASSISTINDO", "SAIR")) }
            compose.onNodeWithText("CONTINUAR ASSISTINDO").performClick()
            waitOn("home") { "SAIR" !in texts() && "Filmes Lançamentos" in texts() }
        }
    }

    /** A kids profile's home holds only its allowed categories; the panel's message shows over home and is acknowledged. */
    @Test fun kidsHomeAndServerMessage() {
        ServerMessageSession.done = false
        StandIns.postMacMessage("Aviso", "Manutenção às 23h")
        check(app.switchProfile(app.createProfile("Kid", 1, true)!!.id))
        app.pinGuard.setPin("1234")
        app.switchProfile("main")
        ActivityScenario.launch(MainActivity::class.java).use {
            // With two profiles the app asks who is watching.
            waitOn("the profile choice", 60) { "Quem está assistindo?" in texts() }
            compose.onNodeWithText("Kid").performClick()
            waitOn("the panel's message over home", 60) { "Manutenção às 23h" in texts() }
            compose.onNodeWithText("OK").performClick()
            waitOn("the message acknowledged on the panel") {
                !(runBlocking { app.panelRepository.getMacMessage(app.authRepository.deviceId) } as PanelResult.Success).data.showMessage
            }
            // The hero and rows come from the kids categories only.
            waitOn("the kids home") { texts().any { it.equals("Pipoca e o Dragão", ignoreCase = true) } }
            assertTrue(texts().none { it.equals("Sessão Restrita", ignoreCase = true) })
        }
    }
}
