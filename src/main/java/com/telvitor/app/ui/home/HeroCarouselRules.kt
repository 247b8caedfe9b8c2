/*
 * Turns movie and series items into HomeFeaturedItem entries and merges them into one hero list
 * ordered by addedAt, newest first. Each item type has its own mapper. A movie gets no backdrop
 * and a series gets no playableUrl, because the other type fills those fields. The caller can pass
 * functions that turn a categoryId into a category name.
 */
package com.telvitor.app.ui.home

import com.telvitor.app.domain.FeaturedContentType
import com.telvitor.app.domain.HomeFeaturedItem
import com.telvitor.app.domain.MovieItem
import com.telvitor.app.domain.SeriesItem

/**
 * Each list is cut separately, so the merged carousel holds at most 8 + 8 = 16 items.
 */
const val MAX_FEATURED_MOVIES: Int = 8
const val MAX_FEATURED_SERIES: Int = 8
const val HERO_ROTATION_INTERVAL_MS: Long = 8_000L

fun MovieItem.toFeaturedItem(categoryName: String? = null): HomeFeaturedItem =
    HomeFeaturedItem(
        id = id,
        contentType = FeaturedContentType.MOVIE,
        title = title,
        posterUrl = posterUrl,
        backdropUrl = null,
        playableUrl = playableUrl,
        addedAt = addedAt,
        categoryName = categoryName,
    )

fun SeriesItem.toFeaturedItem(categoryName: String? = null): HomeFeaturedItem =
    HomeFeaturedItem(
        id = id,
        contentType = FeaturedContentType.SERIES,
        title = title,
        posterUrl = posterUrl,
        backdropUrl = backdropUrl,
        playableUrl = null,
        addedAt = addedAt,
        categoryName = categoryName,
    )

/**
 * Constrói a lista unificada de destaques da Home.
 *
 * @param resolveMovieCategoryName resolve um categoryId de filme para o nome amigável
 * @param resolveSeriesCategoryName resolve um categoryId de série para o nome amigável
 */
fun buildFeaturedCarousel(
    movies: List<MovieItem>,
    series: List<SeriesItem>,
    resolveMovieCategoryName: (String?) -> String? = { null },
    resolveSeriesCategoryName: (String?) -> String? = { null },
): List<HomeFeaturedItem> {
    // Takes the newest 8 of each type before merging, so one type can't crowd the other out. For
    // example, 10 movies and 3 series give 8 + 3 = 11 items.
    val movieFeatured = movies
        .sortedByDescending { it.addedAt }
        .take(MAX_FEATURED_MOVIES)
        .map { it.toFeaturedItem(resolveMovieCategoryName(it.categoryId)) }
    val seriesFeatured = series
        .sortedByDescending { it.addedAt }
        .take(MAX_FEATURED_SERIES)
        .map { it.toFeaturedItem(resolveSeriesCategoryName(it.categoryId)) }
    // The sort is stable, so when addedAt values tie, movies stay ahead of series.
    return (movieFeatured + seriesFeatured).sortedByDescending { it.addedAt }
}
