/*
 * Pairs one series-details load with its id, so results can be matched back to their ids after
 * parallel awaiting.
 */
package com.telvitor.app.ui.home

import com.telvitor.app.data.catalog.CatalogResult
import com.telvitor.app.data.repository.CatalogRepository
import com.telvitor.app.domain.SeriesDetails

internal suspend fun loadSeriesDetailsEntry(
    id: Int,
    repository: CatalogRepository,
): Pair<Int, CatalogResult<SeriesDetails>> = id to repository.loadSeriesDetails(id)
