/*
 * Models a curated row as either movies or series, sharing id and title so callers can read them
 * without checking the subtype.
 */
package com.telvitor.app.ui.home

import com.telvitor.app.domain.MovieItem
import com.telvitor.app.domain.SeriesItem

// Linhas curadas do TMDB, de filmes ou de séries.
sealed class TmdbCuratedRow {
    abstract val id: String
    abstract val title: String

    /**
     * Both subtypes are data classes, so rows with equal id, title and items compare equal.
     */
    data class Movies(
        override val id: String,
        override val title: String,
        val items: List<MovieItem>,
    ) : TmdbCuratedRow()

    data class Series(
        override val id: String,
        override val title: String,
        val items: List<SeriesItem>,
    ) : TmdbCuratedRow()
}
