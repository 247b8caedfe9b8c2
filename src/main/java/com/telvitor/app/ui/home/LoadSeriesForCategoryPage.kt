/*
 * Fetches one series category's page from the repository by its id and returns the CatalogResult
 * as is; collectSeriesPool treats non-success results as empty.
 */
package com.telvitor.app.ui.home

import com.telvitor.app.data.catalog.CatalogResult
import com.telvitor.app.data.repository.CatalogRepository
import com.telvitor.app.domain.MovieCategory
import com.telvitor.app.domain.SeriesItem

internal suspend fun loadSeriesForCategoryPage(
    repository: CatalogRepository,
    category: MovieCategory,
): CatalogResult<List<SeriesItem>> =
    repository.loadSeriesForCategory(category.id)
