/*
 * Loads series details for all ids at once in the caller's scope and keeps only successful
 * results, keyed by id. Failed ids are simply left out of the map, and an empty list gives an
 * empty map.
 */
package com.telvitor.app.ui.home

import com.telvitor.app.data.catalog.CatalogResult
import com.telvitor.app.data.repository.CatalogRepository
import com.telvitor.app.domain.SeriesDetails
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Duplicate ids each start their own fetch, and toMap keeps the last result.
 */
internal suspend fun CoroutineScope.loadHeroSeriesDetails(
    seriesIds: List<Int>,
    repository: CatalogRepository,
): Map<Int, SeriesDetails> =
    seriesIds.map { id -> async { loadSeriesDetailsEntry(id, repository) } }
        .awaitAll()
        .mapNotNull { (id, result) -> (result as? CatalogResult.Success)?.data?.let { id to it } }
        .toMap()
