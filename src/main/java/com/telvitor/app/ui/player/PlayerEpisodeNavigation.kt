/*
 * Pure helpers used by the player to pick the next episode, keep seek targets within the stream
 * and decide when the next-episode card shows.
 */
package com.telvitor.app.ui.player

import com.telvitor.app.domain.EpisodeItem
import com.telvitor.app.domain.SeriesDetails

/**
 * Time before the end of the stream at which the "next episode" card appears (last 2 minutes).
 */
internal const val NEXT_EPISODE_PROMPT_THRESHOLD_MS = 2 * 60 * 1_000L

/**
 * Next episode in the series: the following episode from the same season, or the first from the
 * next existing season. `null` on the last episode of the last season (or with no data).
 */
internal fun resolveNextEpisode(
    details: SeriesDetails,
    currentSeason: Int,
    currentEpisodeNumber: Int,
): EpisodeItem? {
    // Sorting makes "following" mean the next higher episode number; a missing season gives an
    // empty list.
    val currentSeasonEpisodes =
        details.episodesBySeason[currentSeason].orEmpty().sortedBy { it.episodeNumber }
    // An episode that is not found gives -1 and goes straight to the next season. For episodes 1,
    // 2 and 3 with current 3, getOrNull(3) is null, so it also falls through.
    val indexInSeason = currentSeasonEpisodes.indexOfFirst { it.episodeNumber == currentEpisodeNumber }
    if (indexInSeason != -1) {
        currentSeasonEpisodes.getOrNull(indexInSeason + 1)?.let { return it }
    }
    // Takes the lowest season number above the current one, so gaps are skipped: with seasons 1
    // and 3, season 1 leads to 3.
    val nextSeason = details.episodesBySeason.keys.filter { it > currentSeason }.minOrNull()
        ?: return null
    // An empty next season yields null.
    return details.episodesBySeason[nextSeason].orEmpty().minByOrNull { it.episodeNumber }
}

/** Clamps a seek target to the range [0, duration]. */
internal fun clampSeekPosition(targetPositionMs: Long, durationMs: Long): Long =
    targetPositionMs.coerceIn(0L, durationMs.coerceAtLeast(0L))

/**
 * Is the "next episode" card showing now?
 *
 * Only with a known duration (`durationMs > 0`) and a known next episode (`hasNext`), while the
 * remaining time is within [0, threshold]. When `durationMs <= 0` the card never appears.
 */
internal fun shouldShowNextEpisodePrompt(
    positionMs: Long,
    durationMs: Long,
    hasNext: Boolean,
): Boolean =
    hasNext && durationMs > 0L &&
        (durationMs - positionMs) in 0L..NEXT_EPISODE_PROMPT_THRESHOLD_MS
