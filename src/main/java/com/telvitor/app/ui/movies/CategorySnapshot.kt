/*
 * Bundles a catalog filter with its items and counts; being private, it is visible only in this
 * file.
 */
package com.telvitor.app.ui.movies

import com.telvitor.app.data.repository.CatalogFilter
import com.telvitor.app.domain.MovieItem

private data class CategorySnapshot(
    val filter: CatalogFilter,
    val items: List<MovieItem>,
    val totalCount: Int,
    val rawLoadedCount: Int,
)
