/*
 * Returns a category's movies by delegating straight to the repository's uncached category fetch,
 * passing its CatalogResult through unchanged.
 */
package com.telvitor.app.data.repository

import com.telvitor.app.data.catalog.CatalogResult
import com.telvitor.app.domain.MovieItem

internal suspend fun CatalogRepository.loadMoviesForCategoryFetch(categoryId: String): CatalogResult<List<MovieItem>> =
    fetchMoviesForCategoryUncached(categoryId)
