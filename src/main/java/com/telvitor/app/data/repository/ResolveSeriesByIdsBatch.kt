/*
 * Resolves cache-missed series ids concurrently, one async fetch per id. It waits for all of them,
 * then writes each success into both the repository's by-id cache and the caller's output map.
 */
package com.telvitor.app.data.repository

import com.telvitor.app.data.catalog.CatalogResult
import com.telvitor.app.domain.SeriesItem

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun CatalogRepository.resolveSeriesByIdsBatch(
    misses: List<Int>,
    out: MutableMap<Int, SeriesItem>,
) {
    coroutineScope {
        val responses = misses.map { id -> async { resolveSeriesByIdFetch(id) } }.awaitAll()
        for ((id, result) in responses) {
            // Failed ids are skipped, so they stay absent from both maps.
            if (result is CatalogResult.Success) {
                resolvedSeriesByIdCache[id] = result.data
                out[id] = result.data
            }
        }
    }
}
