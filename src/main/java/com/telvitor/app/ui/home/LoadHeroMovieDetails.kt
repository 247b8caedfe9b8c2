/*
 * Loads one movie's details and pairs the CatalogResult with the requested id, keeping the id even
 * when loading fails.
 */
package com.telvitor.app.ui.home

import com.telvitor.app.data.catalog.CatalogResult
import com.telvitor.app.data.repository.CatalogRepository
import com.telvitor.app.domain.MovieDetails

internal suspend fun loadHeroMovieDetails(
    id: Int,
    repository: CatalogRepository,
): Pair<Int, CatalogResult<MovieDetails>> = id to repository.loadMovieDetails(id)
