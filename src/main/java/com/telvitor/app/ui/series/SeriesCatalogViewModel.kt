/*
 * Drives a paginated series catalog screen. Categories load once, then each category window is
 * indexed, its first page of 15 titles is queried and counted, and later pages are appended on
 * demand. Every step publishes by copying the current value of one MutableStateFlow, so coroutines
 * that finish late merge into whatever state is newest. Switching category saves the outgoing
 * category's filter, items and total, so returning to it restores them without a query. With a
 * kids policy, categories and titles are narrowed by it and paging offsets count raw fetched rows;
 * loadInitial must run first to resolve that policy.
 */
package com.telvitor.app.ui.series

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telvitor.app.data.catalog.CatalogResult
import com.telvitor.app.data.repository.CatalogFilter
import com.telvitor.app.data.repository.CatalogIndexRepository
import com.telvitor.app.data.repository.CatalogRepository
import com.telvitor.app.data.repository.LanguageFilter
import com.telvitor.app.domain.SeriesItem
import com.telvitor.app.ui.moment.KidsPolicy
import com.telvitor.app.ui.movies.CATALOG_PAGE_SIZE
import com.telvitor.app.ui.movies.catalogHasMore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

private const val TAG = "SeriesCatalogVM"

/**
 * Catálogo paginado de séries, indexado por categoria.
 *
 * @param kidsPolicyProvider quando não-nulo, catálogo infantil:
 *  carrega categorias filtradas pela allowlist, auto-seleciona a primeira válida e
 *  filtra títulos pela allowlist de gêneros.
 */
class SeriesCatalogViewModel(
    private val catalogRepository: CatalogRepository?,
    private val indexRepository: CatalogIndexRepository?,
    selectedCategoryId: String? = null,
    selectedCategoryName: String? = null,
    private val kidsPolicyProvider: (suspend () -> KidsPolicy?)? = null,
) : ViewModel() {

    private val _uiState = MutableStateFlow(
        SeriesCatalogUiState(
            selectedCategoryId = selectedCategoryId ?: CatalogIndexRepository.ALL_CATEGORY_ID,
            selectedCategoryName = selectedCategoryName ?: "Todos",
            kidsRestricted = kidsPolicyProvider != null,
        ),
    )
    val uiState: StateFlow<SeriesCatalogUiState> = _uiState.asStateFlow()

    /**
     * Set before any work starts, including when repositories are missing, so loadInitial does its
     * work at most once per view model even if that attempt failed.
     */
    private var categoriesLoaded = false
    /**
     * Keyed by category id and written only by selectCategory. An entry is dropped when its
     * category is left before its window finished loading; otherwise it keeps the last filter,
     * items and total.
     */
    private val categorySnapshots = mutableMapOf<String, SeriesCategorySnapshot>()
    /** Raw rows fetched for each snapshotted category, restored with its snapshot. */
    private val categoryRawLoaded = mutableMapOf<String, Int>()
    /** Bumped whenever another window is shown, so loads started for an older one are dropped. */
    private var generation = 0

    /**
     * Stays null until loadInitial's coroutine resolves the provider. While null, kidsOnly passes
     * lists through and paging counts visible items.
     */
    private var kids: KidsPolicy? = null
    /**
     * Counts rows fetched from the repository for the current window before kids filtering.
     * loadCategoryWindow resets it to the first batch size, and loadMore advances it by each
     * batch.
     */
    private var rawLoaded = 0

    /**
     * With no policy the list is returned unchanged. If the selected category is outside the
     * allowed set, the result is empty whatever the rows are. Otherwise it keeps items whose genre
     * the policy allows, so 15 raw rows with 4 disallowed genres yield 11 items.
     */
    private fun kidsOnly(list: List<SeriesItem>): List<SeriesItem> {
        val k = kids ?: return list
        val selected = _uiState.value.selectedCategoryId
        if (selected !in k.seriesCategoryIds) return emptyList()
        return list.filter { k.allowsGenre(it.genre) }
    }

    fun loadInitial() {
        if (categoriesLoaded) return
        categoriesLoaded = true
        // Without both repositories no load is started; only the session error is shown.
        if (catalogRepository == null || indexRepository == null) {
            _uiState.value = _uiState.value.copy(
                errorMessage = "Sessão não encontrada. Faça login novamente.",
            )
            return
        }
        viewModelScope.launch {
            // The policy is resolved before categories are fetched so the allowlist can filter
            // them. A null result from the provider leaves the full catalog.
            kids = kidsPolicyProvider?.invoke()
            val categoriesResult = catalogRepository.loadSeriesCategories()
            when (categoriesResult) {
                is CatalogResult.Success -> {
                    val kp = kids
                    val categories = if (kp != null) {
                        categoriesResult.data.filter { it.id in kp.seriesCategoryIds }
                    } else {
                        categoriesResult.data
                    }
                    // Kids: auto-seleciona a primeira categoria permitida.
                    val kidsCategory = if (kp != null && categories.none { it.id == _uiState.value.selectedCategoryId }) {
                        categories.firstOrNull()
                    } else {
                        null
                    }
                    // Reached only under a kids policy when no category is allowed and the
                    // selection is not allowed either. The screen gets an empty list, loading
                    // stops, and no window is loaded.
                    if (kp != null && kidsCategory == null && categories.none { it.id == _uiState.value.selectedCategoryId }) {
                        _uiState.value = _uiState.value.copy(
                            categories = categories,
                            kidsRestricted = true,
                            items = emptyList(),
                            isLoadingInitial = false,
                        )
                        return@launch
                    }
                    val selectedId = kidsCategory?.id ?: _uiState.value.selectedCategoryId
                    val selectedName = kidsCategory?.name ?: _uiState.value.selectedCategoryName
                    _uiState.value = _uiState.value.copy(
                        categories = categories,
                        kidsRestricted = kp != null,
                        selectedCategoryId = selectedId,
                        selectedCategoryName = selectedName,
                    )
                }
                is CatalogResult.Error -> {
                    // On failure the category list is left as it was, and execution still falls
                    // through to load the window for the current selection.
                    _uiState.value = _uiState.value.copy(errorMessage = categoriesResult.message)
                }
            }
            // Reads the state after the branch above, so an auto-selected kids category is the one
            // that loads.
            loadCategoryWindow(
                categoryId = _uiState.value.selectedCategoryId,
                filter = _uiState.value.filter,
            )
        }
    }

    /**
     * Selecting the current category does nothing. Otherwise the outgoing category is snapshotted,
     * unless its window is still loading. Then either its cached state is restored or a fresh
     * window is loaded.
     */
    fun selectCategory(categoryId: String, categoryName: String) {
        if (categoryId == _uiState.value.selectedCategoryId) return
        val previous = _uiState.value
        if (previous.isLoadingInitial) {
            categorySnapshots.remove(previous.selectedCategoryId)
        } else {
            categorySnapshots[previous.selectedCategoryId] = SeriesCategorySnapshot(
                filter = previous.filter,
                items = previous.items,
                totalCount = previous.totalCount,
            )
            categoryRawLoaded[previous.selectedCategoryId] = rawLoaded
        }
        // On a cache hit nothing is re-queried. Scroll returns to the top, hasMore is recomputed
        // from the cached loaded count and total, and genre and year options are cleared until
        // loadFilterOptions refills them.
        val cached = categorySnapshots[categoryId]
        if (cached != null) {
            generation++
            rawLoaded = categoryRawLoaded[categoryId] ?: cached.items.size
            _uiState.value = previous.copy(
                selectedCategoryId = categoryId,
                selectedCategoryName = categoryName,
                filter = cached.filter,
                items = cached.items,
                totalCount = cached.totalCount,
                scrollIndex = 0,
                scrollOffset = 0,
                isLoadingInitial = false,
                hasMore = catalogHasMore(if (kids != null) rawLoaded else cached.items.size, cached.totalCount),
                genreOptions = emptyList(),
                yearOptions = emptyList(),
            )
            loadFilterOptions(categoryId)
            return
        }
        // On a miss the new filter carries only the category id, so the query, genre, rating and
        // language of the previous category are not carried over.
        _uiState.value = previous.copy(
            selectedCategoryId = categoryId,
            selectedCategoryName = categoryName,
            filter = CatalogFilter(categoryId = categoryId),
            items = emptyList(),
            totalCount = 0,
            scrollIndex = 0,
            scrollOffset = 0,
            hasMore = true,
            genreOptions = emptyList(),
            yearOptions = emptyList(),
        )
        loadCategoryWindow(categoryId, CatalogFilter(categoryId = categoryId))
    }

    /**
     * Category and language are kept. Unlike applyLanguage, an identical filter still clears the
     * list and reloads the window.
     */
    fun applyFilter(genre: String?, year: String?, rating: Double?) {
        val previous = _uiState.value
        val filter = previous.filter.copy(
            year = year,
            genre = genre,
            minRating = rating,
        )
        _uiState.value = previous.copy(
            filter = filter,
            items = emptyList(),
            totalCount = 0,
            scrollIndex = 0,
            scrollOffset = 0,
            hasMore = true,
        )
        loadCategoryWindow(previous.selectedCategoryId, filter)
    }

    fun clearFilters() {
        val previous = _uiState.value
        val filter = previous.filter.copy(
            query = null,
            year = null,
            genre = null,
            minRating = null,
            language = LanguageFilter.TODOS,
        )
        _uiState.value = previous.copy(
            filter = filter,
            items = emptyList(),
            totalCount = 0,
            scrollIndex = 0,
            scrollOffset = 0,
            hasMore = true,
        )
        loadCategoryWindow(previous.selectedCategoryId, filter)
    }

    /**
     * Choosing the language already in effect is a no-op and avoids a reload.
     */
    fun applyLanguage(language: LanguageFilter) {
        val previous = _uiState.value
        if (previous.filter.language == language) return
        val filter = previous.filter.copy(language = language)
        _uiState.value = previous.copy(
            filter = filter,
            items = emptyList(),
            totalCount = 0,
            scrollIndex = 0,
            scrollOffset = 0,
            hasMore = true,
        )
        loadCategoryWindow(previous.selectedCategoryId, filter)
    }

    /**
     * Only stores the position; restored snapshots and filter changes reset it to 0,0.
     */
    fun updateScrollPosition(index: Int, offset: Int) {
        _uiState.value = _uiState.value.copy(scrollIndex = index, scrollOffset = offset)
    }

    fun loadMore() {
        val current = _uiState.value
        // Blocks overlapping page loads, loading during an initial load, and loading after the
        // end. isLoadingMore is set before launching so a second call made immediately after
        // returns early.
        if (current.isLoadingMore || current.isLoadingInitial || !current.hasMore) return
        val repository = indexRepository ?: return
        _uiState.value = current.copy(isLoadingMore = true)
        val gen = generation
        viewModelScope.launch {
            // Under a kids policy the offset counts raw rows, so rows filtered out are not fetched
            // again. After 15 raw rows with 11 kept, the next offset is 15, not 11.
            val offset = if (kids != null) rawLoaded else current.items.size
            val raw = repository.querySeries(
                filter = current.filter,
                limit = CATALOG_PAGE_SIZE,
                offset = offset,
            )
            if (gen != generation) {
                _uiState.value = _uiState.value.copy(isLoadingMore = false)
                return@launch
            }
            rawLoaded = offset + raw.size
            val more = kidsOnly(raw)
            // Mescla com o estado atual, que pode ter mudado durante a consulta.
            val latest = _uiState.value
            val items = latest.items + more
            // Under a kids policy catalogHasMore receives the raw row count, which is comparable
            // to the unfiltered total from countSeries.
            val hasMore = catalogHasMore(
                loaded = if (kids != null) rawLoaded else items.size,
                total = latest.totalCount,
            )
            Log.d(
                TAG,
                "loadMore categoria=${current.selectedCategoryId} offset=$offset " +
                    "limit=15 lote=${more.size} " +
                    "carregados=${items.size} total=${latest.totalCount} hasMore=$hasMore",
            )
            _uiState.value = latest.copy(items = items, isLoadingMore = false, hasMore = hasMore)
        }
    }

    /**
     * Marks loading and clears any error first. The category is indexed before querying; an
     * indexing error stops the load, and filter options are then not fetched.
     */
    private fun loadCategoryWindow(categoryId: String, filter: CatalogFilter) {
        val repository = indexRepository ?: return
        _uiState.value = _uiState.value.copy(
            isLoadingInitial = true,
            errorMessage = null,
        )
        val gen = ++generation
        viewModelScope.launch {
            val indexResult = repository.ensureSeriesIndexed(categoryId)
            if (indexResult is CatalogResult.Error) {
                if (gen != generation) return@launch
                _uiState.value = _uiState.value.copy(
                    isLoadingInitial = false,
                    errorMessage = indexResult.message,
                )
                return@launch
            }
            // Always starts at offset 0 with the same page size of 15 that loadMore uses.
            val raw = repository.querySeries(
                filter = filter,
                limit = CATALOG_PAGE_SIZE,
                offset = 0,
            )
            val items = kidsOnly(raw)
            // Counts with the same filter but without kids filtering, so the total refers to raw
            // rows.
            val total = repository.countSeries(filter)
            if (gen != generation) return@launch
            rawLoaded = raw.size
            val hasMore = catalogHasMore(
                loaded = if (kids != null) raw.size else items.size,
                total = total,
            )
            Log.d(
                TAG,
                "loadCategoryWindow categoria=$categoryId offset=0 " +
                    "limit=15 carregados=${items.size} " +
                    "total=$total hasMore=$hasMore",
            )
            // Copies the newest state so scroll or other updates made during the queries are kept.
            _uiState.value = _uiState.value.copy(
                items = items,
                totalCount = total,
                isLoadingInitial = false,
                hasMore = hasMore,
            )
            loadFilterOptions(categoryId)
        }
    }

    /**
     * Fetches genre options and then year options in sequence. Both are written into the newest
     * state when they finish, only if the category is still selected.
     */
    private fun loadFilterOptions(categoryId: String) {
        val repository = indexRepository ?: return
        viewModelScope.launch {
            val genres = repository.seriesGenreOptions(categoryId)
            val years = repository.seriesYearOptions(categoryId)
            if (_uiState.value.selectedCategoryId != categoryId) return@launch
            _uiState.value = _uiState.value.copy(
                genreOptions = genres,
                yearOptions = years,
            )
        }
    }
}
