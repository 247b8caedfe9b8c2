/*
 * Holds everything the movie catalog screen shows as one immutable snapshot: the sidebar
 * categories and filter choices, the active filter, the loaded movies with their paging counters
 * and loading flags, an optional error, and the saved scroll position. The defaults describe a
 * fresh screen on the "__todos__" pseudo-category, with nothing loaded and hasMore set to true.
 */
package com.telvitor.app.ui.movies

import com.telvitor.app.data.repository.CatalogFilter
import com.telvitor.app.data.repository.CatalogIndexRepository
import com.telvitor.app.domain.MovieCategory
import com.telvitor.app.domain.MovieItem

/** Estado da tela de catálogo de filmes. */
data class MoviesCatalogUiState(
    val categories: List<MovieCategory> = emptyList(),
    val kidsRestricted: Boolean = false,
    val selectedCategoryId: String = CatalogIndexRepository.ALL_CATEGORY_ID,
    val selectedCategoryName: String = "Todos",
    val genreOptions: List<String> = emptyList(),
    val countryOptions: List<String> = emptyList(),
    val yearOptions: List<String> = emptyList(),
    val filter: CatalogFilter = CatalogFilter(),
    val items: List<MovieItem> = emptyList(),
    val totalCount: Int = 0,
    val rawLoadedCount: Int = 0,
    val isLoadingInitial: Boolean = false,
    val isLoadingMore: Boolean = false,
    val hasMore: Boolean = true,
    val errorMessage: String? = null,
    val scrollIndex: Int = 0,
    val scrollOffset: Int = 0,
) {
    /**
     * True only when loading has finished, there is no error and the list is still empty, so the
     * empty state never shows alongside a spinner or an error message.
     */
    val isEmpty: Boolean get() = !isLoadingInitial && errorMessage == null && items.isEmpty()
}
