/*
 * Resolves cache-missed movie ids concurrently, one async fetch per id. It waits for all of them,
 * then writes each success into both the repository's by-id cache and the caller's output map.
 */
package com.telvitor.app.data.repository

import com.telvitor.app.data.catalog.CatalogResult
import com.telvitor.app.domain.MovieItem

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun CatalogRepository.resolveMoviesByIdsBatch(
    misses: List<Int>,
    out: MutableMap<Int, MovieItem>,
) {
    coroutineScope {
        val responses = misses.map { id -> async { resolveMovieByIdFetch(id) } }.awaitAll()
        for ((id, result) in responses) {
            // Failed ids are skipped, so they stay absent from both maps.
            if (result is CatalogResult.Success) {
                resolvedMovieByIdCache[id] = result.data
                out[id] = result.data
            }
        }
    }
}
