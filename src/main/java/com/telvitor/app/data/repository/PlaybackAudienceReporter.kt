/*
 * Sends audience events for the content being played and runs each send in the background.
 * maybeReport first drops invalid calls and those below the continue-watching entry rule. It then
 * applies a one-minute throttle tracked in lastReportAtMs. For the "Meu Momento" source row it may
 * emit moment telemetry, and it finally launches the panel report in the caller's scope. The two
 * moment flags are never reset, so each moment event fires at most once per reporter instance.
 */
package com.telvitor.app.data.repository

import com.telvitor.app.data.panel.PanelRepository
import com.telvitor.app.domain.PlaybackContentType
import com.telvitor.app.ui.moment.MomentTelemetry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PlaybackAudienceReporter(
    private val panelRepository: PanelRepository,
    private val deviceId: String,
    private val momentTelemetry: MomentTelemetry? = null,
    private val profileId: String? = null
) {
    /**
     * Starting at zero means the first qualifying call always passes the throttle, because the
     * current time minus zero is far above one minute.
     */
    private var lastReportAtMs: Long = 0L
    private var momentStartedSent: Boolean = false
    private var momentCompletedSent: Boolean = false

    fun maybeReport(
        scope: CoroutineScope,
        contentId: Int,
        contentType: PlaybackContentType,
        seriesId: Int?,
        categoryName: String?,
        sourceRow: String?,
        positionMs: Long,
        durationMs: Long,
        force: Boolean
    ) {
        // A non-positive ID or an unknown duration produces neither telemetry nor a report.
        if (contentId <= 0 || durationMs <= 0L) return
        if (!shouldEnterContinueWatching(positionMs, durationMs)) return

        val nowMs = System.currentTimeMillis()
        if (!shouldSendAudienceReport(lastReportAtMs, nowMs, force)) return
        // The timestamp is set before the launch, so a send that later fails still counts against
        // the throttle.
        lastReportAtMs = nowMs

        if (momentTelemetry != null && sourceRow == "Meu Momento") {
            val contentTypeName = if (contentType == PlaybackContentType.EPISODE) "episode" else "movie"
            // An episode links to its series when seriesId is present; otherwise the content's own
            // ID is used.
            val deepLinkId = if (contentType == PlaybackContentType.EPISODE && seriesId != null) seriesId else contentId
            if (!momentStartedSent) {
                momentStartedSent = true
                momentTelemetry.emit("moment_playback_started", contentTypeName, deepLinkId)
            }
            if (!momentCompletedSent && isPlaybackCompleted(positionMs, durationMs)) {
                momentCompletedSent = true
                momentTelemetry.emit("moment_playback_completed", contentTypeName, deepLinkId)
            }
        }

        // runCatching discards any failure from the repository call, so a failed report never
        // reaches the caller. For example, positionMs 125_400 is sent as watchedSeconds 125.
        scope.launch {
            runCatching {
                panelRepository.reportPlaybackEvent(
                    mac = deviceId,
                    contentType = if (contentType == PlaybackContentType.EPISODE) "episode" else "movie",
                    contentId = contentId,
                    seriesId = seriesId,
                    categoryName = categoryName,
                    sourceRow = sourceRow,
                    watchedSeconds = positionMs / 1000,
                    completed = if (isPlaybackCompleted(positionMs, durationMs)) 1 else 0,
                    profile = profileId
                )
            }
        }
    }
}
