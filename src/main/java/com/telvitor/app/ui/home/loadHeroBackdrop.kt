/*
 * Finds an HD backdrop URL for a featured home item and pairs it with a key made from the item's
 * content type and id. It first tries the TMDB id taken from the preloaded details maps.
 */
package com.telvitor.app.ui.home

import com.telvitor.app.data.repository.TmdbRepository
import com.telvitor.app.data.tmdb.TmdbImageUrls
import com.telvitor.app.domain.FeaturedContentType
import com.telvitor.app.domain.HomeFeaturedItem
import com.telvitor.app.domain.MovieDetails
import com.telvitor.app.domain.SeriesDetails

internal suspend fun loadHeroBackdrop(
    item: HomeFeaturedItem,
    movieDetails: Map<Int, MovieDetails>,
    tmdb: TmdbRepository,
    seriesDetails: Map<Int, SeriesDetails>,
): Pair<String, String>? {
    // Falls back to a title search when the known TMDB entry has no backdrop; any failure yields null.
    val backdropPath =
        runCatching {
            when (item.contentType) {
                FeaturedContentType.MOVIE -> {
                    // A missing details entry or a null tmdbId goes straight to the title search.
                    // A details lookup that has no backdrop also falls through to the search via
                    // the elvis operator.
                    val tmdbId = movieDetails[item.id]?.tmdbId
                    tmdbId?.let { tmdb.movieDetails(it)?.backdropPath }
                        ?: tmdb.findMovieByTitle(item.title)?.backdropPath
                }

                FeaturedContentType.SERIES -> {
                    val tmdbId = seriesDetails[item.id]?.extra?.tmdbId
                    tmdbId?.let { tmdb.seriesDetails(it)?.backdropPath }
                        ?: tmdb.findSeriesByTitle(item.title)?.backdropPath
                }
            }
        }.getOrNull()

    // If backdropHd gives null, the item gets no entry.
    val backdropUrl = TmdbImageUrls.backdropHd(backdropPath) ?: return null
    // Putting the content type in the key keeps a movie and a series with the same id apart.
    return "${item.contentType}:${item.id}" to backdropUrl
}
