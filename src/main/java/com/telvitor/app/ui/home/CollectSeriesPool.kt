/*
 * Fetches every candidate series category page concurrently and concatenates the successful pages
 * into one flat list.
 */
package com.telvitor.app.ui.home

import com.telvitor.app.data.catalog.CatalogResult
import com.telvitor.app.data.repository.CatalogRepository
import com.telvitor.app.domain.MovieCategory
import com.telvitor.app.domain.SeriesItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun collectSeriesPool(
    scope: CoroutineScope,
    seriesCandidates: List<MovieCategory>,
    repository: CatalogRepository,
): List<SeriesItem> {
    // Every request starts before awaitAll, so they run in parallel, and the results keep the
    // input order.
    val pages = seriesCandidates
        .map { category -> scope.async { loadSeriesForCategoryPage(repository, category) } }
        .awaitAll()
    return buildList {
        // Non-Success pages add nothing, so pages of 2 items, a failure and 3 items give 5 series.
        pages.forEach { result ->
            addAll((result as? CatalogResult.Success)?.data.orEmpty())
        }
    }
}
