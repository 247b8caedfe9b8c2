/*
 * Bundles a catalog filter with its items and counts, kept by the movies catalog view model.
 */
package com.telvitor.app.ui.movies

import com.telvitor.app.data.repository.CatalogFilter
import com.telvitor.app.domain.MovieItem

internal data class CategorySnapshot(
    val filter: CatalogFilter,
    val items: List<MovieItem>,
    val totalCount: Int,
    val rawLoadedCount: Int,
)
