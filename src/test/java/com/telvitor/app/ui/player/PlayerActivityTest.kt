package com.telvitor.app.ui.player

import android.content.Context
import android.os.Looper
import android.view.KeyEvent
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.media3.common.Player
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.telvitor.app.TelvitorApp
import com.telvitor.app.core.model.AuthResponse
import com.telvitor.app.domain.PlaybackContentType
import com.telvitor.stubs.FakeAndroidKeyStore
import com.telvitor.stubs.StandIns
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** PlayerActivity started as its callers start it, behind a stored session, on the content stand-in's stream. */
@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var app: TelvitorApp
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time; the tests
     * read only its last entry.
     */
    private val events = mutableListOf<PlayerNavigationEvent>()
    private lateinit var collector: Job

    companion object {
        @BeforeClass @JvmStatic fun keystore() {
            FakeAndroidKeyStore.install()
            StandIns.start()
        }
    }

    @Before fun session() {
        app = ApplicationProvider.getApplicationContext()
        app.sessionStore.saveSession(
            AuthResponse(status = "ok", username = StandIns.username, password = StandIns.password, dns = listOf(StandIns.contentUrl)),
        )
        // Dispatchers.Unconfined runs the collector in the calling thread up to its first
        // suspension, so it is already collecting when session() returns, and each event is
        // appended in the thread that emits it.
        collector = CoroutineScope(Dispatchers.Unconfined).launch { PlayerNavigationBus.events.collect { events += it } }
    }

    /** The main profile's database is a process-wide singleton: leave it as found for the other tests. */
    @After fun clearRows() = runBlocking {
        collector.cancel()
        app.playbackProgressRepository.clearAll()
        app.watchHistoryRepository.clearAll()
    }

    private fun url(kind: String, id: Int) = "${StandIns.contentUrl}/$kind/${StandIns.username}/${StandIns.password}/$id.mp4"

    /**
     * Under Robolectric, startActivity from the application only records the intent;
     * nextStartedActivity takes it, so ActivityScenario launches exactly what start built. The
     * wait accepts an error as well as a duration, so the failing launch in errorScreenRetries
     * also returns.
     */
    private fun launch(start: (Context) -> Unit): ActivityScenario<PlayerActivity> {
        start(app)
        return ActivityScenario.launch<PlayerActivity>(shadowOf(app).nextStartedActivity).also {
            waitFor("player ready") { act(it) { a -> a.durationMsState > 0 || a.errorState != null } }
        }
    }

    private fun launchMovie(id: Int, title: String, sourceRow: String? = null) = launch {
        PlayerActivity.start(it, contentId = id, contentType = PlaybackContentType.MOVIE, title = title, streamUrl = url("movie", id),
            posterUrl = null, categoryName = "Lançamentos", sourceRow = sourceRow)
    }

    /**
     * onActivity runs the block on the main thread and returns only after it, so out is set when
     * it is read; the unchecked cast lets T be nullable, as with errorState.
     */
    private fun <T> act(s: ActivityScenario<PlayerActivity>, block: (PlayerActivity) -> T): T {
        var out: T? = null
        s.onActivity { out = block(it) }
        @Suppress("UNCHECKED_CAST") return out as T
    }

    /**
     * Polls for up to 20 s. Each round advances the main looper by 20 ms, which runs posted tasks
     * such as player callbacks, then sleeps 10 ms of real time for work on other threads. On
     * timeout, check throws IllegalStateException naming what was awaited.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out: $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    /**
     * A press is a down event then an up event sent through the activity's dispatchKeyEvent;
     * waitForIdle lets Compose apply the focus or panel change before the next assertion.
     */
    private fun key(s: ActivityScenario<PlayerActivity>, code: Int) {
        act(s) { it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code)); it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code)) }
        compose.waitForIdle()
    }

    /** Pauses at [ms] and leaves the player (onPause saves and reports). */
    private fun pauseAtThenExit(s: ActivityScenario<PlayerActivity>, ms: Long) {
        act(s) { it.player.playWhenReady = false; it.requestSeekTo(ms) }
        s.close()
    }

    private fun panel(route: String, form: String): String {
        val c = URL("${StandIns.panelUrl}/api/app.php?route=$route").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.outputStream.use { it.write(form.toByteArray()) }
        return c.inputStream.bufferedReader().readText()
    }

    @Test fun playsFromEachCallersArguments() {
        val movie = launchMovie(101, "O Último Farol", sourceRow = "Hero")
        act(movie) { assertEquals(101, it.contentId); assertEquals(1_000L, it.player.duration); assertTrue(it.player.playWhenReady) }
        movie.close()
        val episode = launch {
            PlayerActivity.start(it, contentId = 30112, contentType = PlaybackContentType.EPISODE, title = "A Balsa",
                streamUrl = url("series", 30112), seriesId = 301, seasonNumber = 1, episodeNumber = 2, startPositionMs = 400L)
        }
        act(episode) { assertEquals(301, it.seriesId); assertEquals(2, it.episodeNumber); assertNull(it.errorState) }
    }

    @Test fun keysToggleSeekAndMoveFocus() {
        val s = launchMovie(101, "O Último Farol")
        key(s, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        act(s) { assertFalse(it.player.playWhenReady); it.requestSeekTo(0) }
        key(s, KeyEvent.KEYCODE_DPAD_RIGHT)
        act(s) { assertTrue(it.player.currentPosition > 900L) } // +10 s, clamped to the end of the 1 s stream
        key(s, KeyEvent.KEYCODE_DPAD_DOWN)
        compose.onNodeWithText("Áudio").assertIsFocused()
        key(s, KeyEvent.KEYCODE_DPAD_UP)
        compose.onNodeWithText("Reproduzir").assertIsFocused()
    }

    @Test fun backClosesPanelThenTwoPressesExitToDetails() {
        val s = launchMovie(102, "Caminhos de Areia")
        key(s, KeyEvent.KEYCODE_DPAD_DOWN)
        compose.onNodeWithText("Áudio").performClick()
        compose.onNodeWithText("Formato da tela").assertExists()
        // The first Back only closes the Áudio panel, so the exit prompt must not show yet; the
        // second Back shows it, and the third finishes with OpenMovieDetails for the launch's
        // category.
        key(s, KeyEvent.KEYCODE_BACK)
        compose.onNodeWithText("Pressione VOLTAR novamente para sair").assertDoesNotExist()
        key(s, KeyEvent.KEYCODE_BACK)
        compose.onNodeWithText("Pressione VOLTAR novamente para sair").assertExists()
        key(s, KeyEvent.KEYCODE_BACK)
        assertTrue(act(s) { it.isFinishing })
        assertEquals(PlayerNavigationEvent.OpenMovieDetails(102, "Lançamentos"), events.last())
    }

    @Test fun resumePointLandsInRoomAndPanel_completionInHistory() {
        pauseAtThenExit(launchMovie(105, "A Casa do Rio"), 500)
        // 500 ms of the 1 000 ms stream is a resume point: it must reach Room and then appear in
        // the panel's progress pulled for this device id.
        waitFor("progress in Room") { runBlocking { app.playbackProgressRepository.findProgress(105) }?.positionMs == 500L }
        waitFor("progress in panel") {
            panel("progress_v2", "action=pull&mac=${app.authRepository.deviceId}").contains("\"content_id\":105")
        }
        // At 990 of 1 000 ms the movie counts as finished: it enters watch history and its resume
        // row is removed.
        pauseAtThenExit(launchMovie(105, "A Casa do Rio"), 990)
        waitFor("completion in history") { runBlocking { app.watchHistoryRepository.observeHistory().first() }.any { it.contentId == 105 } }
        assertNull(runBlocking { app.playbackProgressRepository.findProgress(105) })
    }

    @Test fun audienceReportReachesPanel() {
        pauseAtThenExit(launchMovie(106, "Cartas ao Mar", sourceRow = "Meu Momento"), 600)
        waitFor("playback_event") { panel("rankings&scope=movie", "").contains("\"content_id\":106") }
    }

    @Test fun nextEpisodeCardPlaysNextEpisode() {
        val s = launch {
            PlayerActivity.start(it, contentId = 30113, contentType = PlaybackContentType.EPISODE, title = "Nevoeiro",
                streamUrl = url("series", 30113), seriesId = 301, seasonNumber = 1, episodeNumber = 3)
        }
        waitFor("next episode") { act(s) { it.nextEpisodeState != null } }
        compose.onNodeWithText("Próximo episódio: Retorno").assertIsFocused()
        key(s, KeyEvent.KEYCODE_DPAD_CENTER)
        waitFor("episode 2x1") { act(s) { it.player.playbackState == Player.STATE_READY && it.contentId == 30121 } }
        act(s) { assertEquals(2, it.seasonNumber); assertEquals(1, it.episodeNumber) }
        assertEquals(PlayerNavigationEvent.NextEpisode(301, 2), events.last())
    }

    @Test fun panelsChangeAudioFormatAndEngine() {
        PlayerFormatPrefs(app, app.currentProfile.id).saveBars("107", LetterboxBars(0.1f, 0.1f, 0f, 0f))
        val s = launchMovie(107, "O Juiz de Pedra")
        act(s) { assertEquals(LetterboxBars(0.1f, 0.1f, 0f, 0f), it.barsState) }
        val track = act(s) { it.audioTracksState.first() }
        act(s) { it.selectAudioTrack(track); assertTrue(track.trackGroup in it.player.trackSelectionParameters.overrides) }
        key(s, KeyEvent.KEYCODE_DPAD_DOWN)
        compose.onNodeWithText("Formato da tela").performClick()
        compose.onNodeWithText("Cinema").performClick()
        assertEquals(ScreenFormat.CINEMA, PlayerFormatPrefs(app, app.currentProfile.id).getFormat())
        compose.onNodeWithText(ScreenFormat.CINEMA.description).assertExists()
        key(s, KeyEvent.KEYCODE_BACK)
        compose.onNodeWithText("Motor").performClick()
        compose.onNodeWithText("Padrão").performClick()
        // Choosing Padrão clears evenSizeEngineState and rebuilds the player, so the wait also
        // needs STATE_READY again.
        waitFor("rebuilt player ready") { act(s) { !it.evenSizeEngineState && it.player.playbackState == Player.STATE_READY } }
    }

    @Test fun switchesBetweenDubbedAndSubtitled() {
        // The movie index is built first so the activity can find the subtitled sibling of 103;
        // switching plays 104, whose sibling is then labelled Áudio Original.
        runBlocking { app.catalogIndexRepositoryForCurrentSession()!!.ensureMoviesIndexed("23") }
        val s = launchMovie(103, "Noite em Lisboa")
        waitFor("sibling") { act(s) { it.legendadoSiblingState != null } }
        compose.onNodeWithText("Legendado").performClick()
        waitFor("subtitled playing") { act(s) { it.contentId == 104 && it.player.playbackState == Player.STATE_READY } }
        waitFor("sibling back") { act(s) { it.legendadoSiblingState?.label == "Áudio Original" } }
    }

    @Test fun errorScreenRetries() {
        val s = launchMovie(999, "Inexistente")
        assertNotNull(act(s) { it.errorState })
        compose.onNodeWithText("TENTAR NOVAMENTE").performClick()
        act(s) { assertNull(it.errorState); assertEquals(Player.STATE_BUFFERING, it.player.playbackState) }
        waitFor("error again") { act(s) { it.errorState != null } }
    }
}
