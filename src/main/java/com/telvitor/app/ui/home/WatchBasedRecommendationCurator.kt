/*
 * Builds one row of local catalog titles recommended from the first watch-history entry. That
 * entry's title is searched on TMDB, and the first hit with a display title supplies an id for
 * movie or TV recommendations. The recommended titles are normalized and matched against the
 * catalog index. Any step that finds nothing returns null, so no row is produced.
 */
package com.telvitor.app.ui.home

import com.telvitor.app.data.repository.CatalogIndexRepository
import com.telvitor.app.data.repository.TmdbRepository
import com.telvitor.app.data.repository.WatchHistoryRepository
import com.telvitor.app.domain.normalizeSearchText
import com.telvitor.app.domain.FavoriteContentType
import kotlinx.coroutines.flow.first

suspend fun buildWatchBasedRecommendationRow(
    repository: WatchHistoryRepository,
    catalogIndex: CatalogIndexRepository,
    tmdb: TmdbRepository,
): TmdbCuratedRow? {
    if (!tmdb.isEnabled()) return null
    // Only the first emission of the history flow is read, so the result is a one-time snapshot
    // that does not follow later history changes.
    val last = repository.observeHistory().first().firstOrNull() ?: return null
    val name = last.title.takeIf { it.isNotBlank() } ?: return null
    val hits =
        when (last.contentType) {
            FavoriteContentType.MOVIE -> tmdb.searchMovie(name)
            FavoriteContentType.SERIES -> tmdb.searchTv(name)
        }
    // Hits without a display title are skipped; only the chosen hit's id drives the recommendation
    // lookup.
    val best = hits.firstOrNull { it.displayTitle != null } ?: return null
    val recommended =
        when (last.contentType) {
            FavoriteContentType.MOVIE -> tmdb.movieRecommendations(best.id)
            FavoriteContentType.SERIES -> tmdb.tvRecommendations(best.id)
        }
    if (recommended.isEmpty()) return null
    // Titles are normalized and deduplicated so each match key is queried once, and
    // recommendations without a display title are dropped.
    val normalized =
        recommended.mapNotNull { it.displayTitle?.let(::normalizeSearchText) }
            .distinct()
    if (normalized.isEmpty()) return null
    val rowLabel = "Porque você viu $name"
    return when (last.contentType) {
        FavoriteContentType.MOVIE -> {
            val movies = catalogIndex.findMoviesByNormalizedTitles(normalized)
                .distinctBy { it.id }
                .filter { it.id != last.contentId }
            // An empty match yields null rather than an empty row.
            if (movies.isEmpty()) null else
                TmdbCuratedRow.Movies(
                    id = "watch_based_recommendation",
                    title = rowLabel,
                    items = movies,
                )
        }
        FavoriteContentType.SERIES -> {
            val series = catalogIndex.findSeriesByNormalizedTitles(normalized)
                .distinctBy { it.id }
                .filter { it.id != last.contentId }
            if (series.isEmpty()) null else
                TmdbCuratedRow.Series(
                    id = "watch_based_recommendation",
                    title = rowLabel,
                    items = series,
                )
        }
    }
}
