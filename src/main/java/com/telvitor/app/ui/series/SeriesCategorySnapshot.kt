/*
 * Holds a record pairing a catalog filter with its loaded series and total count.
 */
package com.telvitor.app.ui.series

import com.telvitor.app.data.repository.CatalogFilter
import com.telvitor.app.domain.SeriesItem

internal data class SeriesCategorySnapshot(
    val filter: CatalogFilter,
    val items: List<SeriesItem>,
    val totalCount: Int,
)
