package com.telvitor.app.ui.home

import com.telvitor.app.data.catalog.CatalogResult
import com.telvitor.app.data.repository.CatalogRepository
import com.telvitor.app.domain.MovieItem

/**
 * Content of the recency row, built from a successful catalog result.
 */
fun recencyRowContent(result: CatalogResult<List<MovieItem>>, repository: CatalogRepository): List<MovieCardUi> =
    buildRecencyRowContent(
        movies = (result as CatalogResult.Success<List<MovieItem>>).data,
        resolveCategoryName = repository::categoryNameFor,
        resolveBackdrop = repository::cachedMovieBackdrop,
    )
