/*
 * Loads one movie's details and pairs the CatalogResult with the requested id, keeping the id even
 * when loading fails; and loads movie details for all ids at once in the caller's scope, keeping
 * only successful results, keyed by id. Failed ids are simply left out of the map, and an empty
 * list gives an empty map.
 */
package com.telvitor.app.ui.home

import com.telvitor.app.data.catalog.CatalogResult
import com.telvitor.app.data.repository.CatalogRepository
import com.telvitor.app.domain.MovieDetails
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun loadMovieDetailsEntry(
    id: Int,
    repository: CatalogRepository,
): Pair<Int, CatalogResult<MovieDetails>> = id to repository.loadMovieDetails(id)

/**
 * Duplicate ids each start their own fetch, and toMap keeps the last result.
 */
internal suspend fun CoroutineScope.loadHeroMovieDetails(
    movieIds: List<Int>,
    repository: CatalogRepository,
): Map<Int, MovieDetails> =
    movieIds.map { id -> async { loadMovieDetailsEntry(id, repository) } }
        .awaitAll()
        .mapNotNull { (id, result) -> (result as? CatalogResult.Success)?.data?.let { id to it } }
        .toMap()
