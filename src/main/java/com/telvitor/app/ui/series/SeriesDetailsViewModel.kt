/*
 * Pure functions that turn loaded SeriesDetails and optional saved PlaybackProgress into values
 * for the details screen: the similar-series row, the watch-button label, the episode the watch
 * button opens and the season tab shown first. resolveWatchEpisode uses findEpisode to resume, and
 * both it and resolveInitialSeason fall back to the lowest season key in episodesBySeason. They
 * share no state, so they can be called in any order.
 */
package com.telvitor.app.ui.series

import com.telvitor.app.domain.EpisodeItem
import com.telvitor.app.domain.PlaybackProgress
import com.telvitor.app.domain.SeriesDetails
import com.telvitor.app.domain.SeriesItem

/** Cap on the "Séries Similares" row. */
private const val MAX_SIMILAR_SERIES = 20

/**
 * Pure helper: drops the currently-open series from its own category list and
 * caps the rest at [limit]. Order is preserved.
 */
internal fun buildSimilarSeries(
    categorySeries: List<SeriesItem>,
    excludeSeriesId: Int,
    limit: Int = MAX_SIMILAR_SERIES,
): List<SeriesItem> = categorySeries
    .filterNot { it.id == excludeSeriesId }
    .take(limit)

/**
 * Pure helper: formats the watch-button label.
 *
 * - No progress: `▶ COMEÇAR SÉRIE`.
 * - Progress with `seasonNumber` + `episodeNumber`: `▶ CONTINUAR T{t} E{e}`.
 */
internal fun buildWatchButtonLabel(progress: PlaybackProgress?): String {
    // Both numbers must be non-null; a saved season without an episode still gives the start
    // label. Season 2, episode 5 gives "▶ CONTINUAR T2 E5".
    if (progress?.seasonNumber == null || progress.episodeNumber == null) {
        return "▶ COMEÇAR SÉRIE"
    }
    return "▶ CONTINUAR T${progress.seasonNumber} E${progress.episodeNumber}"
}

/**
 * Pure helper: resolves which episode the "watch" CTA targets. When there's
 * persisted progress we resume that exact episode; otherwise the first episode
 * of the lowest-numbered season. Returns `null` when no episode can be resolved.
 */
internal fun resolveWatchEpisode(
    details: SeriesDetails,
    progress: PlaybackProgress?,
): EpisodeItem? {
    val targetSeason = progress?.seasonNumber
    val targetEpisode = progress?.episodeNumber
    if (targetSeason != null && targetEpisode != null) {
        // If the saved episode no longer exists in details, control falls through to the
        // first-episode fallback instead of returning null.
        findEpisode(details, targetSeason, targetEpisode)?.let { return it }
    }
    // Season keys need not be ordered or contiguous: for keys {3, 1, 2} this picks 1, and an empty
    // map returns null.
    val firstSeason = details.episodesBySeason.keys.minOrNull() ?: return null
    // Takes the smallest episodeNumber whatever the list order, so [E3, E1] resolves to E1; an
    // empty season list yields null.
    return details.episodesBySeason[firstSeason]?.minByOrNull { it.episodeNumber }
}

/**
 * Pure helper: picks which season tab opens by default. Saved progress takes
 * priority so the user lands on the season they were last watching; otherwise
 * the lowest-numbered season is selected.
 * Returns `null` only when there are no seasons.
 */
internal fun resolveInitialSeason(
    details: SeriesDetails,
    progress: PlaybackProgress?,
): Int? {
    val targetSeason = progress?.seasonNumber
    // A saved season missing from episodesBySeason is ignored, so a stale season number never
    // selects a tab that does not exist.
    if (targetSeason != null && details.episodesBySeason.containsKey(targetSeason)) {
        return targetSeason
    }
    return details.episodesBySeason.keys.minOrNull()
}

/** Finds the episode with the given number inside the given season. */
internal fun findEpisode(
    details: SeriesDetails,
    seasonNumber: Int,
    episodeNumber: Int,
): EpisodeItem? =
    details.episodesBySeason[seasonNumber]?.firstOrNull { it.episodeNumber == episodeNumber }
