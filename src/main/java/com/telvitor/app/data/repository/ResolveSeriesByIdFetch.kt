/*
 * Fetches one series from the data source and pairs the result with its id, so batch callers can
 * tell which response belongs to which id.
 */
package com.telvitor.app.data.repository

import com.telvitor.app.data.catalog.CatalogResult
import com.telvitor.app.domain.SeriesItem

import kotlin.Pair

internal suspend fun CatalogRepository.resolveSeriesByIdFetch(id: Int): Pair<Int, CatalogResult<SeriesItem>> =
    id to dataSource.fetchSeriesById(id)
