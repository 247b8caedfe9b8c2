/*
 * Returns a category's series by delegating straight to the repository's uncached category fetch,
 * passing its CatalogResult through unchanged.
 */
package com.telvitor.app.data.repository

import com.telvitor.app.data.catalog.CatalogResult
import com.telvitor.app.domain.SeriesItem

internal suspend fun CatalogRepository.loadSeriesForCategoryFetch(categoryId: String): CatalogResult<List<SeriesItem>> =
    fetchSeriesForCategoryUncached(categoryId)
