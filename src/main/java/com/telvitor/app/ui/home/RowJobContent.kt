package com.telvitor.app.ui.home

import com.telvitor.app.data.repository.CatalogRepository
import com.telvitor.app.domain.MovieItem

/** Builds [MovieCardUi] list for a movie home row. */
internal fun rowJobContent(
    movies: List<MovieItem>,
    repo: CatalogRepository,
): List<MovieCardUi> =
    buildRowContent(movies, CategoryNameLookup(repo), CachedBackdropFunction(repo))
