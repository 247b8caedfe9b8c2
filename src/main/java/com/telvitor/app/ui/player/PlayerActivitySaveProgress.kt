/*
 * Stores a resume point for the content now playing. It builds one PlaybackProgress record from
 * the activity's metadata plus the given position, duration and URL. The thumbnail is settled
 * first, because it may need a frame grab or a repository read. The record is then saved with the
 * current wall-clock time.
 */
package com.telvitor.app.ui.player

import android.view.SurfaceView
import com.telvitor.app.core.media.FrameCaptureHelper
import com.telvitor.app.data.repository.PlaybackProgressRepository
import com.telvitor.app.domain.PlaybackProgress

/**
 * Salva a posição atual de reprodução. Quando pedido, captura um frame como miniatura;
 * se não houver captura, mantém a miniatura já salva.
 */
internal suspend fun savePlayerProgress(
    captureFrame: Boolean,
    surface: SurfaceView?,
    activity: PlayerActivity,
    repo: PlaybackProgressRepository,
    positionMs: Long,
    durationMs: Long,
    url: String,
) {
    // With no capture request or no surface, the stored thumbnail path is reused; it stays null if
    // no progress exists yet.
    val thumbnailPath: String? = if (!captureFrame || surface == null) {
        repo.findProgress(activity.contentId)?.thumbnailPath
    } else {
        // A null capture falls back to the stored path, so a failed grab never erases an existing
        // preview.
        FrameCaptureHelper.captureFrame(
            context = activity.applicationContext,
            surface = surface,
            contentId = activity.contentId,
        ) ?: repo.findProgress(activity.contentId)?.thumbnailPath
    }
    // All fields except position, duration, URL, thumbnail and timestamp are read from the
    // activity at save time.
    val progress = PlaybackProgress(
        contentId       = activity.contentId,
        contentType     = activity.contentType,
        seriesId        = activity.seriesId,
        seasonNumber    = activity.seasonNumber,
        episodeNumber   = activity.episodeNumber,
        title           = activity.contentTitle,
        positionMs      = positionMs,
        durationMs      = durationMs,
        playableUrl     = url,
        posterUrl       = activity.posterUrl,
        backdropUrl     = activity.backdropUrl,
        thumbnailPath   = thumbnailPath,
        categoryName    = activity.categoryName,
        updatedAt       = System.currentTimeMillis(),
    )
    repo.saveProgress(progress)
}
