/*
 * Full-screen player for one movie or episode. It reads what to play from its intent, plays the
 * stream with ExoPlayer and shows PlayerScreen; the pieces in this package (key handler, panels,
 * progress save, sibling lookup, letterbox sampling) read and change its state.
 */
package com.telvitor.app.ui.player

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import com.telvitor.app.TelvitorApp
import com.telvitor.app.data.catalog.CatalogResult
import com.telvitor.app.data.repository.PROGRESS_SAVE_INTERVAL_MS
import com.telvitor.app.data.repository.PlaybackAudienceReporter
import com.telvitor.app.domain.EpisodeItem
import com.telvitor.app.domain.PlaybackContentType
import com.telvitor.app.domain.normalizeSearchText
import com.telvitor.app.domain.stripLegSuffix
import com.telvitor.app.ui.theme.TelvitorTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Holds two kinds of state: plain fields that say what is playing, and Compose state fields ending
 * in State, which the player screen reads so that it recomposes when they change.
 */
class PlayerActivity : ComponentActivity() {

    // What is playing; next episode and sibling switch change these, the save reads them.
    var contentId: Int = 0
    var contentType: PlaybackContentType = PlaybackContentType.MOVIE
    var seriesId: Int? = null
    var seasonNumber: Int? = null
    var episodeNumber: Int? = null
    var contentTitle: String = ""
    var posterUrl: String? = null
    var backdropUrl: String? = null
    var categoryName: String? = null
    var sourceRow: String? = null
    /**
     * Passed to play when the player is rebuilt in selectEngine, and captured by saveProgress.
     * Only playNextEpisode and switchToSibling replace it.
     */
    var streamUrl: String = ""

    /**
     * PlayerScreen's auto-hide effect sets this to false after a period without input. When it
     * turns true again, focus moves to the play/pause button.
     */
    var controlsVisibleState by mutableStateOf(true)
    /**
     * positionMsState and durationMsState are refreshed from the player every 500 ms by
     * startPeriodicTasks. requestSeekTo also updates the position at once.
     */
    var positionMsState by mutableStateOf(0L)
    /**
     * Kept at zero or above, because ExoPlayer reports a negative C.TIME_UNSET while the duration
     * is unknown.
     */
    var durationMsState by mutableStateOf(0L)
    var isPlayingState by mutableStateOf(false)
    var legendadoSiblingState by mutableStateOf<LegendadoSibling?>(null)
    var nextEpisodeState by mutableStateOf<EpisodeItem?>(null)
    var errorState by mutableStateOf<String?>(null)
    var audioTracksState by mutableStateOf<List<TrackOption>>(emptyList())
    var screenFormatState by mutableStateOf(ScreenFormat.ORIGINAL)
    /**
     * The display aspect ratio of the video. It stays null until the player reports a video size
     * with a non-zero width and height.
     */
    var videoAspectState by mutableStateOf<Float?>(null)
    /**
     * Starts from the per-content cache. Once it is non-null, sampleLetterboxIfNeeded returns
     * early, so each title is sampled at most until bars are found.
     */
    var barsState by mutableStateOf<LetterboxBars?>(null)
    /**
     * Picks the renderers factory in buildPlayer. Changing it has no effect on a running player
     * unless selectEngine rebuilds the player.
     */
    var evenSizeEngineState by mutableStateOf(true)

    /**
     * Assigned only in buildPlayer. Reading it before onCreate calls buildPlayer throws
     * UninitializedPropertyAccessException.
     */
    lateinit var player: ExoPlayer
        private set
    /**
     * Set by VideoFrame when the SurfaceView is first created. It is null until the screen has
     * composed, which is why buildPlayer attaches it only if present.
     */
    var surfaceView: SurfaceView? = null
    private lateinit var app: TelvitorApp
    private lateinit var formatPrefs: PlayerFormatPrefs
    private lateinit var audienceReporter: PlaybackAudienceReporter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        app = application as TelvitorApp
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        contentId = intent.getIntExtra(EXTRA_CONTENT_ID, 0)
        // A missing extra falls back to MOVIE. A string that names no enum constant makes valueOf
        // throw, and onCreate fails with it.
        contentType = PlaybackContentType.valueOf(intent.getStringExtra(EXTRA_CONTENT_TYPE) ?: PlaybackContentType.MOVIE.name)
        contentTitle = intent.getStringExtra(EXTRA_TITLE).orEmpty()
        streamUrl = intent.getStringExtra(EXTRA_STREAM_URL).orEmpty()
        // intOrNull turns an absent extra into null rather than 0, so a movie has no series,
        // season or episode.
        seriesId = intent.intOrNull(EXTRA_SERIES_ID)
        seasonNumber = intent.intOrNull(EXTRA_SEASON)
        episodeNumber = intent.intOrNull(EXTRA_EPISODE)
        posterUrl = intent.getStringExtra(EXTRA_POSTER_URL)
        backdropUrl = intent.getStringExtra(EXTRA_BACKDROP_URL)
        categoryName = intent.getStringExtra(EXTRA_CATEGORY_NAME)
        sourceRow = intent.getStringExtra(EXTRA_SOURCE_ROW)
        val startPositionMs = intent.getLongExtra(EXTRA_START_POSITION_MS, 0L)

        // Format preferences are stored per profile, so each profile keeps its own screen format
        // and bar cache.
        formatPrefs = PlayerFormatPrefs(this, app.currentProfile.id)
        screenFormatState = formatPrefs.getFormat()
        // The bar cache key is contentId as a string, so it must be read after contentId is set
        // from the intent above.
        barsState = formatPrefs.cachedBars(contentId.toString())
        audienceReporter = PlaybackAudienceReporter(
            app.panelRepository, app.authRepository.deviceId, app.momentTelemetry, app.currentProfile.serverId,
        )
        // Must run before setContent, because the SurfaceView factory in VideoFrame calls
        // activity.player directly.
        buildPlayer()
        lifecycleScope.launch {
            // Sem posição pedida, retoma do progresso salvo.
            val resumeMs = if (startPositionMs > 0L) startPositionMs else app.playbackProgressRepository.findProgress(contentId)?.positionMs ?: 0L
            play(streamUrl, resumeMs)
        }
        setContent { TelvitorTheme { PlayerActivityOnCreateContent(this).Content() } }
        startPeriodicTasks()
        loadExtras()
    }

    private fun buildPlayer() {
        // EvenSizeRenderersFactory is used when the even-size engine is chosen. Otherwise the
        // stock DefaultRenderersFactory is used.
        val factory = if (evenSizeEngineState) EvenSizeRenderersFactory(this) else DefaultRenderersFactory(this)
        player = ExoPlayer.Builder(this, factory).build()
        player.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) { isPlayingState = isPlaying }
            override fun onPlayerError(error: PlaybackException) { errorState = error.errorCodeName }
            override fun onTracksChanged(tracks: Tracks) { audioTracksState = audioOptions(tracks) }
            override fun onVideoSizeChanged(videoSize: VideoSize) {
                // The guard skips the empty sizes reported before the first frame and avoids
                // dividing by zero. For example, 1440×1080 with a pixel ratio of 4/3 gives 1440 ×
                // 1.333 / 1080 ≈ 1.78.
                if (videoSize.width > 0 && videoSize.height > 0) {
                    videoAspectState = videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height
                    sampleLetterboxIfNeeded()
                }
            }
        })
        // On a rebuild from selectEngine, this reattaches the existing surface to the new player.
        // On the first build from onCreate the view does not exist yet, so VideoFrame attaches it
        // instead.
        surfaceView?.let { player.setVideoSurfaceView(it) }
    }

    private fun play(url: String, positionMs: Long) {
        errorState = null
        // The start position goes in with the media item, so playback begins there without a
        // separate seek after prepare.
        player.setMediaItem(MediaItem.fromUri(url), positionMs)
        player.prepare()
        player.playWhenReady = true
    }

    /**
     * Flattens every audio group into one list, keeping each group and index so selectAudioTrack
     * can override that exact track. A track with no label falls back to its language, then to a
     * 1-based number; the second unlabeled track with no language becomes "Faixa 2".
     */
    private fun audioOptions(tracks: Tracks): List<TrackOption> =
        tracks.groups.filter { it.type == C.TRACK_TYPE_AUDIO }.flatMap { group ->
            (0 until group.length).map { i ->
                val f = group.getTrackFormat(i)
                TrackOption(group.mediaTrackGroup, i, f.label ?: f.language ?: "Faixa ${i + 1}", group.isTrackSelected(i))
            }
        }

    private fun startPeriodicTasks() {
        // Both loops run in lifecycleScope and stop when the activity is destroyed.
        lifecycleScope.launch {
            while (true) {
                positionMsState = player.currentPosition
                durationMsState = player.duration.coerceAtLeast(0L)
                delay(500)
            }
        }
        lifecycleScope.launch {
            while (true) {
                // The delay comes first, so nothing is saved at startup. Saves and reports happen
                // only while the player is actually playing, not while paused or buffering.
                delay(PROGRESS_SAVE_INTERVAL_MS)
                if (player.isPlaying) {
                    saveProgress(captureFrame = false)
                    report(force = false)
                }
            }
        }
    }

    /**
     * Movies look for a subtitled or dubbed sibling; episodes resolve the next episode. Any
     * missing repository, series id, details or episode number ends the coroutine silently,
     * leaving the state unchanged. It runs again after each content switch.
     */
    private fun loadExtras() {
        lifecycleScope.launch {
            if (contentType == PlaybackContentType.MOVIE) {
                val index = app.catalogIndexRepositoryForCurrentSession() ?: return@launch
                val repo = app.catalogRepositoryForCurrentSession() ?: return@launch
                val baseTitle = stripLegSuffix(contentTitle)
                loadLegendadoSibling(index, baseTitle, repo, this@PlayerActivity, contentTitle, normalizeSearchText(baseTitle))
            } else {
                val sid = seriesId ?: return@launch
                val details = (app.catalogRepositoryForCurrentSession()?.loadSeriesDetails(sid) as? CatalogResult.Success)?.data
                    ?: return@launch
                nextEpisodeState = resolveNextEpisode(details, seasonNumber ?: return@launch, episodeNumber ?: return@launch)
            }
        }
    }

    /** Salva agora (posição lida aqui, na main thread); o escopo do app sobrevive ao finish. */
    private fun saveProgress(captureFrame: Boolean) {
        val pos = player.currentPosition
        val dur = player.duration
        // A zero or unknown (negative) duration skips the save, so nothing is stored before the
        // media has loaded.
        if (dur <= 0L) return
        // Position, duration and URL are read now, before the launch, so a content switch straight
        // after this call cannot change what gets saved.
        val url = streamUrl
        app.applicationScope.launch(Dispatchers.Main) {
            savePlayerProgress(captureFrame, surfaceView, this@PlayerActivity, app.playbackProgressRepository, pos, dur, url)
        }
    }

    /**
     * force is true on pause and before the next episode, and false from the periodic loop.
     * Duration is clamped as in durationMsState.
     */
    private fun report(force: Boolean) {
        audienceReporter.maybeReport(
            app.applicationScope, contentId, contentType, seriesId, categoryName, sourceRow,
            player.currentPosition, player.duration.coerceAtLeast(0L), force,
        )
    }

    /**
     * Only an episode with a known seriesId opens series details. Anything else, including an
     * episode without seriesId, opens movie details for contentId.
     */
    fun requestExitPlayerToDetails() {
        val sid = seriesId
        PlayerNavigationBus.emit(
            if (contentType == PlaybackContentType.EPISODE && sid != null) {
                PlayerNavigationEvent.OpenSeriesDetails(sid, categoryName)
            } else {
                PlayerNavigationEvent.OpenMovieDetails(contentId, categoryName)
            },
        )
        finish()
    }

    fun requestTogglePlayPause() {
        // Toggles playWhenReady rather than calling play or pause, so the intent to play survives
        // buffering. onIsPlayingChanged then updates isPlayingState.
        player.playWhenReady = !player.playWhenReady
    }

    fun requestSeekTo(positionMs: Long) {
        // Clamps against durationMsState, the last polled value, rather than the player's live
        // duration. Reading the position back right away keeps the screen from waiting for the
        // next 500 ms poll.
        player.seekTo(clampSeekPosition(positionMs, durationMsState))
        positionMsState = player.currentPosition
    }

    /**
     * For example, at 30000 with a delta of -10000, the target is 20000 before clamping.
     */
    fun requestSeekRelative(deltaMs: Long) = requestSeekTo(player.currentPosition + deltaMs)

    /**
     * Prepares the media item already set again, at the player's current position.
     */
    fun retry() {
        errorState = null
        player.prepare()
        player.playWhenReady = true
    }

    fun selectAudioTrack(option: TrackOption) {
        // An override replaces the current selection for that group's track type, so the chosen
        // audio track is used in place of the one ExoPlayer picked.
        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
            .setOverrideForType(TrackSelectionOverride(option.trackGroup, option.trackIndex))
            .build()
    }

    fun selectScreenFormat(format: ScreenFormat) {
        screenFormatState = format
        formatPrefs.setFormat(format)
        // A change away from ORIGINAL may now need bar sampling, which the ORIGINAL format skips.
        sampleLetterboxIfNeeded()
    }

    /** Troca o motor de renderização (dimensões pares ou o padrão do ExoPlayer) mantendo a posição. */
    fun selectEngine(evenSize: Boolean) {
        if (evenSize == evenSizeEngineState) return
        // The position must be read before release, because the old player is discarded and the
        // new one starts from this value.
        val pos = player.currentPosition
        evenSizeEngineState = evenSize
        // Releasing the old player also drops the listener added to it. buildPlayer adds a fresh
        // listener and reattaches the surface.
        player.release()
        buildPlayer()
        play(streamUrl, pos)
    }

    fun playNextEpisode() {
        val next = nextEpisodeState ?: return
        // Progress and the forced report run while contentId and the player still refer to the
        // finishing episode, so they must come before the fields change below.
        saveProgress(captureFrame = false)
        report(force = true)
        contentId = next.id
        contentTitle = next.title
        seasonNumber = next.seasonNumber
        episodeNumber = next.episodeNumber
        streamUrl = next.playableUrl
        // Clearing it hides the next-episode prompt. loadExtras below then resolves the episode
        // after this one. seriesId is kept, because the series does not change.
        nextEpisodeState = null
        PlayerNavigationBus.emit(PlayerNavigationEvent.NextEpisode(next.seriesId, next.seasonNumber))
        play(next.playableUrl, 0L)
        loadExtras()
    }

    fun switchToSibling() {
        val sibling = legendadoSiblingState ?: return
        // The sibling is the same title in another version, so playback continues at the same
        // position instead of from zero.
        val pos = player.currentPosition
        saveProgress(captureFrame = false)
        contentId = sibling.movieId
        contentTitle = sibling.title
        streamUrl = sibling.playableUrl
        posterUrl = sibling.posterUrl
        backdropUrl = sibling.backdropUrl
        categoryName = sibling.categoryName
        legendadoSiblingState = null
        play(sibling.playableUrl, pos)
        loadExtras()
    }

    /** Amostra o quadro (PixelCopy) algumas vezes para achar barras embutidas; guarda no cache. */
    private fun sampleLetterboxIfNeeded() {
        val view = surfaceView ?: return
        // Sampling is skipped when there is no surface yet, when bars are already known, when the
        // format is ORIGINAL, or below API 26.
        if (barsState != null || screenFormatState == ScreenFormat.ORIGINAL || Build.VERSION.SDK_INT < 26) return
        // The key is captured before the async work, so the result is cached under the id that was
        // playing when sampling began.
        val key = contentId.toString()
        lifecycleScope.launch {
            // Takes three 160×90 copies, one second apart. An exception or a failed copy yields a
            // null sample instead of aborting the others.
            val samples = (1..3).map {
                delay(1_000)
                runCatching {
                    val bitmap = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888)
                    val result = suspendCancellableCoroutine { cont ->
                        PixelCopy.request(view, bitmap, PixelCopyResultListener(cont), Handler(mainLooper))
                    }
                    if (result != PixelCopy.SUCCESS) return@runCatching null
                    val pixels = IntArray(160 * 90)
                    bitmap.getPixels(pixels, 0, 160, 0, 0, 160, 90)
                    // LetterboxDetector receives the pixels as ARGB ints in row-major order, with
                    // width 160 and height 90.
                    LetterboxDetector.detect(pixels, 160, 90)
                }.getOrNull()
            }
            // When combine returns null, neither the state nor the cache is touched, so a later
            // size or format change can try again.
            val bars = LetterboxDetector.combine(samples) ?: return@launch
            barsState = bars
            formatPrefs.saveBars(key, bars)
        }
    }

    override fun onPause() {
        super.onPause()
        // This is the only save that asks for a frame capture. The forced report makes sure
        // leaving the player is recorded.
        saveProgress(captureFrame = true)
        report(force = true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any save launched in onPause runs in the application scope, so it does not depend on
        // this activity staying alive.
        player.release()
    }

    companion object {
        const val EXTRA_CONTENT_ID = "content_id"
        const val EXTRA_CONTENT_TYPE = "content_type"
        const val EXTRA_TITLE = "title"
        const val EXTRA_STREAM_URL = "stream_url"
        const val EXTRA_SERIES_ID = "series_id"
        const val EXTRA_SEASON = "season"
        const val EXTRA_EPISODE = "episode"
        const val EXTRA_POSTER_URL = "poster_url"
        const val EXTRA_BACKDROP_URL = "backdrop_url"
        const val EXTRA_CATEGORY_NAME = "category_name"
        const val EXTRA_SOURCE_ROW = "source_row"
        const val EXTRA_START_POSITION_MS = "start_position_ms"

        /**
         * Builds the intent that onCreate reads back. Every key used here matches one read there.
         */
        fun start(
            context: Context,
            contentId: Int,
            contentType: PlaybackContentType,
            title: String,
            streamUrl: String,
            seriesId: Int? = null,
            seasonNumber: Int? = null,
            episodeNumber: Int? = null,
            posterUrl: String? = null,
            backdropUrl: String? = null,
            categoryName: String? = null,
            sourceRow: String? = null,
            startPositionMs: Long = 0L,
        ) {
            val intent = Intent(context, PlayerActivity::class.java).apply {
                putExtra(EXTRA_CONTENT_ID, contentId)
                putExtra(EXTRA_CONTENT_TYPE, contentType.name)
                putExtra(EXTRA_TITLE, title)
                putExtra(EXTRA_STREAM_URL, streamUrl)
                // Nullable ints are only put when present, so intOrNull on the reading side sees
                // them as absent and returns null.
                seriesId?.let { putExtra(EXTRA_SERIES_ID, it) }
                seasonNumber?.let { putExtra(EXTRA_SEASON, it) }
                episodeNumber?.let { putExtra(EXTRA_EPISODE, it) }
                putExtra(EXTRA_POSTER_URL, posterUrl)
                putExtra(EXTRA_BACKDROP_URL, backdropUrl)
                putExtra(EXTRA_CATEGORY_NAME, categoryName)
                putExtra(EXTRA_SOURCE_ROW, sourceRow)
                putExtra(EXTRA_START_POSITION_MS, startPositionMs)
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /**
         * Returns null when the key is absent, and the stored int (including 0) when it is
         * present.
         */
        private fun Intent.intOrNull(key: String): Int? = if (hasExtra(key)) getIntExtra(key, 0) else null
    }
}
