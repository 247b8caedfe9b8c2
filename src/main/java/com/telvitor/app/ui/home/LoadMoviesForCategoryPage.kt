/*
 * Fetches one movie category's page from the repository by its id and returns the CatalogResult as
 * is; collectMoviePool treats non-success results as empty.
 */
package com.telvitor.app.ui.home

import com.telvitor.app.data.catalog.CatalogResult
import com.telvitor.app.data.repository.CatalogRepository
import com.telvitor.app.domain.MovieCategory
import com.telvitor.app.domain.MovieItem

internal suspend fun loadMoviesForCategoryPage(
    repository: CatalogRepository,
    category: MovieCategory,
): CatalogResult<List<MovieItem>> =
    repository.loadMoviesForCategory(category.id)
