package com.telvitor.app.ui.movies

import com.telvitor.app.domain.MovieCategory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telvitor.app.data.catalog.CatalogResult
import com.telvitor.app.data.repository.CatalogFilter
import com.telvitor.app.data.repository.CatalogIndexRepository
import com.telvitor.app.data.repository.CatalogRepository
import com.telvitor.app.data.repository.LanguageFilter
import com.telvitor.app.domain.MovieItem
import com.telvitor.app.domain.dedupeLegVariants
import com.telvitor.app.ui.moment.KidsPolicy
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

private const val TAG = "MoviesCatalogVM"

/** Tamanho da página de filmes por chamada; o catálogo carrega em lotes (scroll infinito). */
const val CATALOG_PAGE_SIZE = 15

/** Cortes de nota mínima da barra lateral (Todas ... 1). */
val CATALOG_RATING_TIERS: List<RatingTier> = listOf(
    RatingTier("Todas", null),
    RatingTier("10", 10.0),
    RatingTier("9.0+", 9.0),
    RatingTier("8.0+", 8.0),
    RatingTier("7.0+", 7.0),
    RatingTier("6.0+", 6.0),
    RatingTier("5.0+", 5.0),
    RatingTier("4.0+", 4.0),
    RatingTier("3.0+", 3.0),
    RatingTier("2.0+", 2.0),
    RatingTier("1.0+", 1.0),
)

/** Sidebar = pseudo-categoria "Todos" + categorias recebidas. */
fun buildCatalogSidebar(categories: List<MovieCategory>): List<MovieCategory> =
    listOf(MovieCategory(CatalogIndexRepository.ALL_CATEGORY_ID, "Todos")) + categories

/** Há mais filmes para carregar quando o total ainda não foi alcançado. */
fun catalogHasMore(loaded: Int, total: Int): Boolean = loaded < total

/**
 * Decide se deve buscar a próxima página do catálogo (scroll infinito). Dispara quando foi
 * renderizado até alguns itens do fim da lista já carregada e ainda há mais itens para trazer.
 */
fun shouldLoadMoreCatalog(
    lastVisibleIndex: Int,
    loadedCount: Int,
    hasMore: Boolean,
    threshold: Int = 4,
): Boolean = hasMore && lastVisibleIndex >= loadedCount - threshold

/**
 * Both repositories are nullable, and loadInitial only posts a session error when either one is
 * missing. Passing kidsPolicyProvider marks adult categories as hidden from the very first state,
 * before the policy itself has been resolved.
 */
class MoviesCatalogViewModel(
    private val catalogRepository: CatalogRepository?,
    private val indexRepository: CatalogIndexRepository?,
    selectedCategoryId: String? = null,
    selectedCategoryName: String? = null,
    private val kidsPolicyProvider: (suspend () -> KidsPolicy?)? = null,
) : ViewModel() {
    private val _uiState = MutableStateFlow(
        MoviesCatalogUiState(
            kidsRestricted = kidsPolicyProvider != null,
            selectedCategoryId = selectedCategoryId ?: CatalogIndexRepository.ALL_CATEGORY_ID,
            selectedCategoryName = selectedCategoryName ?: "Todos",
        ),
    )
    val uiState: StateFlow<MoviesCatalogUiState> = _uiState.asStateFlow()
    /**
     * Set before the repository checks, so loadInitial runs its body once per ViewModel even if it
     * fails or the session is missing.
     */
    private var categoriesLoaded = false
    /**
     * Stays null until loadInitial's coroutine resolves the provider; until then kidsOnly returns
     * lists unchanged.
     */
    private var kids: KidsPolicy? = null
    /**
     * Keyed by category id; an entry is removed when its category is left while its window is
     * still loading, and saving again for the same id overwrites the earlier entry.
     */
    private val categorySnapshots = linkedMapOf<String, CategorySnapshot>()
    private var windowJob: Job? = null

    /**
     * With a policy, returns an empty list when the currently selected category is not allowed,
     * otherwise only items whose genre the policy allows. It reads the selection at call time, not
     * the category the page was queried for.
     */
    private fun kidsOnly(list: List<MovieItem>): List<MovieItem> = kids?.let { k ->
        if (_uiState.value.selectedCategoryId in k.movieCategoryIds) list.filter { k.allowsGenre(it.genre) } else emptyList()
    } ?: list
    fun loadInitial() {
        if (categoriesLoaded) return
        categoriesLoaded = true
        val repo = catalogRepository ?: run { _uiState.value = _uiState.value.copy(errorMessage = "Sessão não encontrada. Faça login novamente."); return }
        val idx = indexRepository ?: run { _uiState.value = _uiState.value.copy(errorMessage = "Sessão não encontrada. Faça login novamente."); return }
        viewModelScope.launch {
            // Resolved before the categories are processed, so both the visible list and the
            // fallback below depend on it.
            kids = kidsPolicyProvider?.invoke()
            when (val res = repo.loadCategories()) {
                is CatalogResult.Success -> {
                    val source = res.data
                    val visible = kids?.let { k -> source.filter { it.id in k.movieCategoryIds } } ?: source
                    // Example: the policy allows ids {a, b} and the selection is "__todos__",
                    // which is not among them, so the fallback is the first visible category and
                    // the selection moves to it.
                    val fallback = if (kids != null && _uiState.value.selectedCategoryId !in visible.map { it.id }) visible.firstOrNull() else null
                    // The policy allows none of the loaded categories: the items are cleared and
                    // loading stops without querying any window.
                    if (kids != null && fallback == null && _uiState.value.selectedCategoryId !in visible.map { it.id }) {
                        _uiState.value = _uiState.value.copy(categories = visible, kidsRestricted = true, items = emptyList(), isLoadingInitial = false); return@launch
                    }
                    _uiState.value = _uiState.value.copy(categories = visible, selectedCategoryId = fallback?.id ?: _uiState.value.selectedCategoryId, selectedCategoryName = fallback?.name ?: _uiState.value.selectedCategoryName, kidsRestricted = kids != null)
                }
                is CatalogResult.Error -> _uiState.value = _uiState.value.copy(errorMessage = res.message)
            }
            // Also reached after a category error, so the movie window still loads for the current
            // selection.
            loadCategoryWindow(_uiState.value.selectedCategoryId, _uiState.value.selectedCategoryName, _uiState.value.filter)
        }
    }
    fun selectCategory(categoryId: String, categoryName: String) {
        // Reselecting the active category returns early, so its snapshot is not overwritten.
        if (categoryId == _uiState.value.selectedCategoryId) return
        val current = _uiState.value
        // Salva uma cópia leve da seleção atual em qualquer troca; uma janela ainda carregando
        // não é salva.
        if (current.isLoadingInitial) categorySnapshots.remove(current.selectedCategoryId)
        else categorySnapshots[current.selectedCategoryId] = CategorySnapshot(
            filter = current.filter,
            items = current.items,
            totalCount = current.totalCount,
            rawLoadedCount = current.rawLoadedCount,
        )
        // Scroll position is not saved in a snapshot, so restored categories open at the top.
        // Filter options are cleared here and fetched again.
        val shouldRestore = categorySnapshots[categoryId] != null
        if (shouldRestore) {
            val snapshot = categorySnapshots.getValue(categoryId)
            // hasMore is recomputed from the stored raw and total counts rather than saved.
            val restoredHasMore = catalogHasMore(snapshot.rawLoadedCount, snapshot.totalCount)
            windowJob?.cancel()
            _uiState.value = current.copy(selectedCategoryId = categoryId, selectedCategoryName = categoryName, genreOptions = emptyList(), countryOptions = emptyList(), yearOptions = emptyList(), items = snapshot.items, filter = snapshot.filter, totalCount = snapshot.totalCount, rawLoadedCount = snapshot.rawLoadedCount, hasMore = restoredHasMore, scrollIndex = 0, scrollOffset = 0, isLoadingInitial = false)
            loadFilterOptions(categoryId)
        } else {
            // The new filter carries only the category id, so genre, country, year, rating and
            // language from the previous category do not carry over.
            val freshFilter = CatalogFilter(categoryId = categoryId)
            _uiState.value = current.copy(selectedCategoryId = categoryId, selectedCategoryName = categoryName, genreOptions = emptyList(), countryOptions = emptyList(), yearOptions = emptyList(), items = emptyList(), filter = freshFilter, totalCount = 0, rawLoadedCount = 0, hasMore = true, scrollIndex = 0, scrollOffset = 0)
            loadCategoryWindow(categoryId, categoryName, freshFilter)
        }
    }
    fun applyFilter(genre: String?, country: String?, year: String?, rating: Double?) {
        val current = _uiState.value
        // The four arguments replace the current values, while category and language stay as they
        // were.
        val filter = current.filter.copy(
            genre = genre,
            country = country,
            year = year,
            minRating = rating,
        )
        _uiState.value = current.copy(filter = filter, items = emptyList(), totalCount = 0, rawLoadedCount = 0, hasMore = true, scrollIndex = 0, scrollOffset = 0)
        loadCategoryWindow(current.selectedCategoryId, current.selectedCategoryName, filter)
    }
    fun clearFilters() {
        val current = _uiState.value
        val filter = current.filter.copy(
            genre = null,
            country = null,
            year = null,
            minRating = null,
            language = LanguageFilter.TODOS,
        )
        _uiState.value = current.copy(filter = filter, items = emptyList(), totalCount = 0, rawLoadedCount = 0, hasMore = true, scrollIndex = 0, scrollOffset = 0)
        loadCategoryWindow(current.selectedCategoryId, current.selectedCategoryName, filter)
    }

    /** Muda o filtro de idioma da categoria ativa e recarrega a janela.
     *  No-op se o idioma já for o selecionado. */
    fun applyLanguage(language: com.telvitor.app.data.repository.LanguageFilter) {
        val current = _uiState.value
        if (current.filter.language == language) return
        val filter = current.filter.copy(language = language)
        _uiState.value = current.copy(filter = filter, items = emptyList(), totalCount = 0, rawLoadedCount = 0, hasMore = true, scrollIndex = 0, scrollOffset = 0)
        loadCategoryWindow(current.selectedCategoryId, current.selectedCategoryName, filter)
    }

    /**
     * Kept in the state only; selectCategory resets it to 0 on every switch.
     */
    fun updateScrollPosition(index: Int, offset: Int) {
        _uiState.value = _uiState.value.copy(
            scrollIndex = index,
            scrollOffset = offset,
        )
    }
    fun loadMore() {
        val current = _uiState.value
        // Blocks overlapping page loads, paging during a window load and paging after the end.
        if (current.isLoadingMore || current.isLoadingInitial || !current.hasMore) return
        val idx = indexRepository ?: return
        // Uses the raw count, not items.size, because the kids filter and deduplication shrink the
        // list. Example: 15 rows fetched and 12 shown, so the next offset is 15.
        val offset = current.rawLoadedCount
        _uiState.value = current.copy(isLoadingMore = true)
        viewModelScope.launch {
            val page = idx.queryMovies(current.filter, CATALOG_PAGE_SIZE, offset)
            // Re-read after the query suspends, so fields changed meanwhile are kept; a page for
            // another filter or offset is dropped.
            val latest = _uiState.value
            if (latest.filter != current.filter || latest.rawLoadedCount != offset) { _uiState.value = latest.copy(isLoadingMore = false); return@launch }
            val rawLoaded = latest.rawLoadedCount + page.size
            // Deduplication is applied by title across the whole merged list, not only the new
            // page.
            val merged = dedupeLegVariants(latest.items + kidsOnly(page)) { it.title }
            // Decided from raw rows against the filtered total, never from visible items.
            val nextHasMore = catalogHasMore(rawLoaded, latest.totalCount)
            android.util.Log.d(TAG, "loadMore categoria=${current.selectedCategoryId} offset=$offset limit=15 lote=${page.size} carregados=${merged.size} cruas=$rawLoaded total=${latest.totalCount} hasMore=$nextHasMore")
            _uiState.value = latest.copy(items = merged, rawLoadedCount = rawLoaded, hasMore = nextHasMore, isLoadingMore = false)
        }
    }
    private fun loadCategoryWindow(categoryId: String, categoryName: String, filter: CatalogFilter) {
        val idx = indexRepository ?: return
        _uiState.value = _uiState.value.copy(isLoadingInitial = true, errorMessage = null)
        windowJob?.cancel()
        windowJob = viewModelScope.launch {
            // Indexing must succeed before any query; on error the list stays empty and loading
            // stops with the message.
            when (val sync = idx.ensureMoviesIndexed(categoryId)) {
                is CatalogResult.Success -> Unit
                is CatalogResult.Error -> {
                    _uiState.value = _uiState.value.copy(isLoadingInitial = false, errorMessage = sync.message)
                    return@launch
                }
            }
            // Same page size of 15 that loadMore uses.
            val page = idx.queryMovies(filter, CATALOG_PAGE_SIZE, 0)
            // total com o filtro aplicado, não o tamanho bruto da categoria.
            val total = idx.countMovies(filter)
            val items = dedupeLegVariants(kidsOnly(page)) { it.title }
            val hasMore = catalogHasMore(page.size, total)
            android.util.Log.d(TAG, "loadCategoryWindow categoria=$categoryId offset=0 limit=15 carregados=${items.size} cruas=${page.size} total=$total hasMore=$hasMore")
            // rawLoadedCount is the raw page size, so the next loadMore starts right after those
            // rows.
            _uiState.value = _uiState.value.copy(isLoadingInitial = false, items = items, totalCount = total, rawLoadedCount = page.size, hasMore = hasMore)
            // Options are fetched only after the window is posted, in a separate coroutine.
            loadFilterOptions(categoryId)
        }
    }
    private fun loadFilterOptions(categoryId: String) {
        val idx = indexRepository ?: return
        viewModelScope.launch {
            // The three queries run one after another, and the state is updated once, after all
            // three return.
            val g = idx.movieGenreOptions(categoryId); val c = idx.movieCountryOptions(categoryId); val y = idx.movieYearOptions(categoryId)
            if (_uiState.value.selectedCategoryId != categoryId) return@launch
            _uiState.value = _uiState.value.copy(genreOptions = g, countryOptions = c, yearOptions = y)
        }
    }
}
