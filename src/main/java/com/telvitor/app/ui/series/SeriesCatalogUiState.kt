/*
 * Holds one immutable snapshot of the series catalog screen: categories, filters, loaded items
 * with paging flags, error text and saved scroll position.
 */
package com.telvitor.app.ui.series

import com.telvitor.app.data.repository.CatalogFilter
import com.telvitor.app.data.repository.CatalogIndexRepository
import com.telvitor.app.domain.MovieCategory
import com.telvitor.app.domain.SeriesItem

data class SeriesCatalogUiState(
    val categories: List<MovieCategory> = emptyList(),
    val kidsRestricted: Boolean = false,
    val selectedCategoryId: String = CatalogIndexRepository.ALL_CATEGORY_ID,
    val selectedCategoryName: String = "Todos",
    val genreOptions: List<String> = emptyList(),
    val yearOptions: List<String> = emptyList(),
    val filter: CatalogFilter = CatalogFilter(),
    val items: List<SeriesItem> = emptyList(),
    val totalCount: Int = 0,
    val isLoadingInitial: Boolean = false,
    val isLoadingMore: Boolean = false,
    val hasMore: Boolean = true,
    val errorMessage: String? = null,
    val scrollIndex: Int = 0,
    val scrollOffset: Int = 0,
) {
    /**
     * True only when nothing is loading, no error is set and no items exist; an error with no
     * items gives false.
     */
    val isEmpty: Boolean
        get() = !isLoadingInitial && errorMessage == null && items.isEmpty()
}
