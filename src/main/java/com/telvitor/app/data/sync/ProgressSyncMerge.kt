/*
 * Rules for merging pulled progress into the local store: a remote entry is applied when it names
 * real content with a duration and is newer than the local one; applied entries keep the local
 * thumbnail and backdrop.
 */
package com.telvitor.app.data.sync

import com.telvitor.app.domain.PlaybackContentType
import com.telvitor.app.domain.PlaybackProgress

object ProgressSyncMerge {
    fun shouldApply(local: PlaybackProgress?, remote: RemoteProgress): Boolean {
        if (remote.contentId <= 0 || remote.durationS <= 0) return false
        return local == null || updatedAtMs(remote) > local.updatedAt
    }

    fun toLocal(remote: RemoteProgress, playableUrl: String, local: PlaybackProgress?): PlaybackProgress =
        PlaybackProgress(
            contentId = remote.contentId,
            contentType = if (remote.contentType == "movie") PlaybackContentType.MOVIE else PlaybackContentType.EPISODE,
            seriesId = remote.seriesId,
            seasonNumber = remote.seasonNumber,
            episodeNumber = remote.episodeNumber,
            title = remote.title,
            positionMs = remote.positionS * 1000L,
            durationMs = remote.durationS * 1000L,
            playableUrl = playableUrl,
            posterUrl = remote.posterUrl ?: local?.posterUrl,
            backdropUrl = local?.backdropUrl,
            thumbnailPath = local?.thumbnailPath,
            categoryName = remote.categoryName ?: local?.categoryName,
            updatedAt = updatedAtMs(remote),
        )

    /** The panel may send seconds; local times are milliseconds. */
    private fun updatedAtMs(remote: RemoteProgress): Long =
        if (remote.updatedAt < 100_000_000_000L) remote.updatedAt * 1000 else remote.updatedAt
}
