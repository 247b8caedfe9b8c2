/*
 * Provides pure helpers for the search screen. They compute a grid column count, split a page-size
 * limit between movie and series counts, and rank titles by match quality. Two private mappers
 * turn MovieItem and SeriesItem into the shared SearchResultItem. mergeAndSortSearchResults and
 * interleaveRecentItems both build their lists through these mappers.
 */
package com.telvitor.app.ui.search

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.telvitor.app.domain.FavoriteContentType
import com.telvitor.app.domain.MovieItem
import com.telvitor.app.domain.SearchResultItem
import com.telvitor.app.domain.SeriesItem
import com.telvitor.app.domain.normalizeSearchText

import kotlin.math.max
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telvitor.app.data.catalog.CatalogResult
import com.telvitor.app.data.repository.CatalogFilter
import com.telvitor.app.data.repository.CatalogIndexRepository
import com.telvitor.app.domain.dedupeLegVariants
import com.telvitor.app.ui.moment.CandidatePoolBuilder
import com.telvitor.app.ui.moment.GenreTaxonomy
import com.telvitor.app.ui.moment.KidsPolicy
import com.telvitor.app.ui.moment.ProfileTaste
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged

private const val FUZZY_CANDIDATES = 200

private const val KIDS_SEARCH_LIMIT = 150

private const val GENRE_EXTRA_LIMIT = 40
const val SEARCH_DEBOUNCE_MILLIS = 300L

/** Number of recent movies and of recent series shown on the landing grid. */
const val RECENT_ITEMS_COUNT = 5

private const val TAG = "SearchViewModel"

/**
 * Adding one gap to the width accounts for the last column having no trailing gap. For example,
 * width 1000, cell 150 and gap 10 give 1010 / 160 = 6.31, so 6 columns.
 */
fun computeAdaptiveGridColumns(width: Dp, cell: Dp, gap: Dp): Int =
    if (width <= 0.dp) {
        // A zero or negative width still yields one column, and coerceAtLeast gives the same floor
        // when a cell is wider than the width.
        1
    } else {
        ((width + gap).value / (cell + gap).value)
            .toInt()
            .coerceAtLeast(1)
    }

/**
 * Splits [limit] between the two counts in proportion to their share of the
 * total when their sum exceeds it; otherwise returns both counts unchanged.
 * Neither part ever exceeds its original count.
 */
fun splitAllTabBatch(
    loaded: Int,
    batch: Int,
    limit: Int = 15,
): Pair<Int, Int> {
    val total = loaded + batch
    return if (total <= limit) {
        loaded to batch
    } else {
        // The product is done in Long so that limit * loaded cannot overflow Int. For example,
        // loaded 20, batch 10 and limit 15 give total 30 and movie = 300 / 30 = 10.
        val movie = ((limit.toLong() * loaded) / total).toInt().coerceAtMost(loaded)
        val series = (limit - movie).coerceAtMost(batch)
        (limit - series).coerceAtMost(loaded) to series
    }
}

// searchRelevanceRank produces 3 tiers for result ordering:
//   0 — identical (normalized title equals the query)
//   1 — starts-with (the normalized title begins with the query)
//   2 — anything else
// The title is normalized with normalizeSearchText; the query is expected to be normalized already.
fun searchRelevanceRank(title: String, normalizedQuery: String): Int {
    val normalizedTitle = normalizeSearchText(title)
    return when {
        normalizedTitle == normalizedQuery -> 0
        // An empty normalized query matches startsWith for every title, so no item falls into tier
        // 2.
        normalizedTitle.startsWith(normalizedQuery) -> 1
        else -> 2
    }
}

private fun MovieItem.toSearchResultItem(): SearchResultItem =
    SearchResultItem(id, FavoriteContentType.MOVIE, title, posterUrl, rating, year)

private fun SeriesItem.toSearchResultItem(): SearchResultItem =
    SearchResultItem(id, FavoriteContentType.SERIES, title, posterUrl, rating, year)

/** Merges movies and series into one list, stably sorted by [searchRelevanceRank] against [query]. */
fun mergeAndSortSearchResults(
    movies: List<MovieItem>,
    series: List<SeriesItem>,
    query: String,
): List<SearchResultItem> {
    val normalizedQuery = normalizeSearchText(query)
    // sortedBy is stable, so within one tier movies stay ahead of series and each list keeps its
    // incoming order.
    return (movies.map { it.toSearchResultItem() } + series.map { it.toSearchResultItem() })
        .sortedBy { searchRelevanceRank(it.title, normalizedQuery) }
}

/** Alternates movies and series (movie first); leftovers of the longer list follow in order. */
fun interleaveRecentItems(movies: List<MovieItem>, series: List<SeriesItem>): List<SearchResultItem> {
    val movieItems = movies.map { it.toSearchResultItem() }
    val seriesItems = series.map { it.toSearchResultItem() }
    val result = ArrayList<SearchResultItem>(movieItems.size + seriesItems.size)
    // The loop runs to the longer length, and getOrNull skips a list once it is exhausted. For
    // example, 3 movies and 1 series give M0, S0, M1, M2.
    val count = max(movieItems.size, seriesItems.size)
    for (i in 0 until count) {
        movieItems.getOrNull(i)?.let { result.add(it) }
        seriesItems.getOrNull(i)?.let { result.add(it) }
    }
    return result
}

/**
 * ViewModel da tela Buscar.
 *
 * Os dados vêm do CatalogIndexRepository.
 *
 * Estado inicial: recentes.
 * Texto digitado: debounce 300ms → busca no índice.
 * Abas: TODOS (mescla filmes+séries), FILMES, SÉRIES (paginação).
 */
class SearchViewModel(
    private val indexRepository: CatalogIndexRepository?,
    private val personalization: SearchPersonalization? = null,
    internal val kidsPolicyProvider: (suspend () -> KidsPolicy?)? = null,
) : ViewModel() {

    /**
     * Writers always copy the current value instead of building a fresh SearchUiState, which lets
     * each phase touch only the fields it owns.
     */
    internal val _uiState = MutableStateFlow(SearchUiState())
    val uiState: StateFlow<SearchUiState> = _uiState.asStateFlow()

    /** Cache do ProfileTaste (válido por 60s). */
    private var tasteCache: ProfileTaste? = null
    /**
     * Time in milliseconds of the last taste load, compared against the 60 000 ms window in
     * currentTaste.
     */
    private var tasteCachedAt: Long = 0L

    /** Garante que os recentes carreguem só uma vez. */
    private var recentsLoaded = false

    /**
     * Returns EMPTY without touching the cache when there is no personalization or it is disabled.
     * Otherwise a load from the last 60 s is reused. A load that exceeds 1500 ms becomes EMPTY and
     * is cached like any other result: a timeout at t=0 means a search at t=30 s also gets EMPTY
     * with no retry.
     */
    private suspend fun currentTaste(): ProfileTaste {
        val p = personalization ?: return ProfileTaste.EMPTY
        if (!p.enabled()) return ProfileTaste.EMPTY
        val now = System.currentTimeMillis()
        tasteCache?.let { if (now - tasteCachedAt < 60_000) return it }
        val taste = withTimeoutOrNull(1500) { CurrentTasteLoader(p).load() } ?: ProfileTaste.EMPTY
        tasteCache = taste
        tasteCachedAt = now
        return taste
    }

    // Query com debounce de 300ms
    private val queryFlow = MutableStateFlow("")

    /**
     * debounce waits for 300 ms without a change. distinctUntilChanged then drops a settled text
     * equal to the previous one, untrimmed, so "abc " and "abc" both run. collectLatest cancels a
     * performSearch still suspended when a newer query arrives.
     */
    init {
        viewModelScope.launch {
            queryFlow
                .debounce(SEARCH_DEBOUNCE_MILLIS)
                .distinctUntilChanged()
                .collectLatest { query ->
                    performSearch(query)
                }
        }
    }

    /**
     * The flag is set before loading, so later calls do nothing even when the load only produced
     * the missing-session message.
     */
    fun loadInitial() {
        if (recentsLoaded) return
        recentsLoaded = true
        loadRecents()
    }

    /**
     * query updates at once so the field reflects every keystroke, while the search waits for
     * the debounce. The paging actions read this query, not the debounced value.
     */
    fun onQueryChanged(text: String) {
        Log.d(TAG, "onQueryChanged: '$text'")
        _uiState.value = _uiState.value.copy(query = text)
        queryFlow.value = text
    }

    /**
     * Only switches the selected tab; all tab data is already in the state, so nothing is fetched.
     */
    fun selectTab(tab: SearchTab) {
        _uiState.value = _uiState.value.copy(selectedTab = tab)
    }

    /**
     * isLoadingMore is set synchronously before launching, so a second call before the
     * page arrives returns here.
     */
    fun loadMore() {
        val state = _uiState.value
        if (state.isLoadingMore || !state.hasMoreForSelectedTab) return
        val repo = indexRepository ?: return
        _uiState.value = state.copy(isLoadingMore = true)
        viewModelScope.launch {
            when (state.selectedTab) {
                SearchTab.FILMES -> LoadMoreMoviesAction(repo, state, this@SearchViewModel).run()
                SearchTab.SERIES -> LoadMoreSeriesAction(repo, state, this@SearchViewModel).run()
                SearchTab.TODOS -> LoadMoreAllAction(state, repo, this@SearchViewModel).run()
            }
        }
    }

    // ---------------------------------------------------------------
    // Carregamento inicial (recentes)
    // ---------------------------------------------------------------

    private fun loadRecents() {
        // A missing repository only sets the message; isLoadingRecents and phase are left as they were.
        val repo = indexRepository ?: run {
            Log.d(TAG, "loadRecents: indexRepository e null (sessao ausente)")
            _uiState.value = _uiState.value.copy(
                errorMessage = "Sessão não encontrada. Faça login novamente.",
            )
            return
        }
        Log.d(TAG, "loadRecents: iniciando")
        _uiState.value = _uiState.value.copy(isLoadingRecents = true)

        // SearchViewModelLoadRecents: ensures both indexes, then the first RECENT_ITEMS_COUNT of each type.
        viewModelScope.launch { loadRecents(repo) }
    }

    // ---------------------------------------------------------------
    // Busca com query
    // ---------------------------------------------------------------

    internal suspend fun performSearch(query: String) {
        Log.d(TAG, "performSearch: query='$query'")
        // Whitespace-only input trims to empty and takes the reset branch below.
        val trimmed = query.trim()

        // Clears every search-derived field back to IDLE, including offsets, the fuzzy label and
        // shelves.
        if (trimmed.isEmpty()) {
            _uiState.value = _uiState.value.copy(
                phase = SearchPhase.IDLE,
                errorMessage = null,
                movieTotalCount = 0,
                seriesTotalCount = 0,
                allResults = emptyList(),
                allMovieLoadedCount = 0,
                allSeriesLoadedCount = 0,
                movieResults = emptyList(),
                seriesResults = emptyList(),
                movieRawLoadedCount = 0,
                seriesRawLoadedCount = 0,
                notice = null,
                suggestions = emptyList(),
            )
            return
        }

        // Unlike loadRecents, a missing repository here puts the screen in the ERROR phase.
        val repo = indexRepository ?: run {
            _uiState.value = _uiState.value.copy(
                phase = SearchPhase.ERROR,
                errorMessage = "Sessão não encontrada. Faça login novamente.",
            )
            return
        }

        _uiState.value = _uiState.value.copy(
            phase = SearchPhase.SEARCHING,
            errorMessage = null,
        )

        // Garante que os índices existem
        val movieIndex = repo.ensureMoviesIndexed(CatalogIndexRepository.ALL_CATEGORY_ID)
        if (movieIndex is CatalogResult.Error) {
            _uiState.value = _uiState.value.copy(
                phase = SearchPhase.ERROR,
                errorMessage = movieIndex.message,
            )
            return
        }
        val seriesIndex = repo.ensureSeriesIndexed(CatalogIndexRepository.ALL_CATEGORY_ID)
        if (seriesIndex is CatalogResult.Error) {
            _uiState.value = _uiState.value.copy(
                phase = SearchPhase.ERROR,
                errorMessage = seriesIndex.message,
            )
            return
        }

        // Contagens totais
        var totalMovies = repo.countSearchMovies(trimmed)
        var totalSeries = repo.countSearchSeries(trimmed)

        val firstPage = 15
        var firstMovies = repo.searchMovies(trimmed, firstPage, 0)
        var firstSeries = repo.searchSeries(trimmed, firstPage, 0)

        // Consulta que nomeia um gênero conhecido: com a personalização ligada, junta os
        // candidatos das consultas de gênero da família aos resultados literais.
        val taste = currentTaste()
        val p = personalization
        val personalized = p?.enabled() == true
        // Genre families are looked up only when personalization is enabled; otherwise the set is
        // empty and the merge is skipped.
        val families = if (personalized) SearchPersonalizer.genreFamiliesOfQuery(trimmed) else emptySet()
        var swapped = false
        if (families.isNotEmpty()) {
            // Each genre query fetches at most 40 items, and a failing query contributes an empty
            // list instead of aborting the search.
            val genreQueries = CandidatePoolBuilder.genreQueriesFor(families)
            val movieCands = genreQueries
                .flatMap { q -> runCatching { repo.queryMovies(CatalogFilter(query = q), GENRE_EXTRA_LIMIT, 0) }.getOrDefault(emptyList()) }
            val seriesCands = genreQueries
                .flatMap { q -> runCatching { repo.querySeries(CatalogFilter(query = q), GENRE_EXTRA_LIMIT, 0) }.getOrDefault(emptyList()) }
            // Funde os literais com os candidatos da família, sem repetir ids.
            firstMovies = (firstMovies + movieCands).distinctBy { it.id }
            firstSeries = (firstSeries + seriesCands).distinctBy { it.id }
            swapped = true
        }

        // Sem resultados literais: busca aproximada pelos fragmentos da consulta, mantendo só
        // os títulos que o ranqueamento aproximado aceita.
        var fuzzyLabel: String? = null
        // Runs only when personalization is on and both lists are still empty after any genre
        // merge. Each fragment fetches up to 200 items, and fuzzyRank decides which ids survive.
        // The filters keep the fetched order, not the rank order. If nothing survives, the lists
        // stay empty and swapped is left unchanged.
        if (personalized && firstMovies.isEmpty() && firstSeries.isEmpty()) {
            val fragments = SearchPersonalizer.candidateFragments(trimmed)
            val movieCandRaw = fragments
                .flatMap { q -> runCatching { repo.searchMovies(q, FUZZY_CANDIDATES, 0) }.getOrDefault(emptyList()) }
                .distinctBy { it.id }
            val seriesCandRaw = fragments
                .flatMap { q -> runCatching { repo.searchSeries(q, FUZZY_CANDIDATES, 0) }.getOrDefault(emptyList()) }
                .distinctBy { it.id }
            val keepMovies = SearchPersonalizer
                .fuzzyRank(trimmed, movieCandRaw.map { it.id to it.title }).toSet()
            val keepSeries = SearchPersonalizer
                .fuzzyRank(trimmed, seriesCandRaw.map { it.id to it.title }).toSet()
            val fuzzyMovies = movieCandRaw.filter { it.id in keepMovies }
            val fuzzySeries = seriesCandRaw.filter { it.id in keepSeries }
            if (fuzzyMovies.isNotEmpty() || fuzzySeries.isNotEmpty()) {
                fuzzyLabel = "Não achamos \"$trimmed\" — veja títulos parecidos"
                swapped = true
            }
            firstMovies = fuzzyMovies
            firstSeries = fuzzySeries
        }

        // Listas substituídas: os totais passam a ser o que foi obtido.
        if (swapped) {
            totalMovies = firstMovies.size
            totalSeries = firstSeries.size
        }

        // Perfil infantil ativo: amplia a busca e filtra tudo pela política infantil.
        val kidsPolicy = kidsPolicyProvider?.invoke()
        if (kidsPolicy != null) {
            firstMovies = (firstMovies + repo.searchMovies(trimmed, KIDS_SEARCH_LIMIT, 0))
                .distinctBy { it.id }.filter { kidsPolicy.allowsMovie(it.categoryId, it.genre) }
            firstSeries = (firstSeries + repo.searchSeries(trimmed, KIDS_SEARCH_LIMIT, 0))
                .distinctBy { it.id }.filter { kidsPolicy.allowsSeries(it.categoryId, it.genre) }
            totalMovies = firstMovies.size
            totalSeries = firstSeries.size
            swapped = true
        }

        // Reordena por relevância e pelo gosto do perfil.
        if (personalized && !taste.isEmpty) {
            val q = normalizeSearchText(trimmed)
            val movieCategoryNameFor = p?.categoryNameFor
            val seriesCategoryNameFor = p?.seriesCategoryNameFor
            firstMovies = SearchPersonalizer.sortByRelevanceThenTaste(firstMovies, q, { it.title }, { "m:${it.id}" }, { m -> GenreTaxonomy.familiesOf(m.categoryId?.let { movieCategoryNameFor?.invoke(it) }, m.genre) }, taste)
            firstSeries = SearchPersonalizer.sortByRelevanceThenTaste(firstSeries, q, { it.title }, { "s:${it.id}" }, { s -> GenreTaxonomy.familiesOf(s.categoryId?.let { seriesCategoryNameFor?.invoke(it) }, s.genre) }, taste)
        }

        // Agrupa as variantes de legenda/idioma do mesmo título.
        val unifiedMovies = dedupeLegVariants(firstMovies) { it.title }

        Log.d(
            TAG,
            "performSearch: query='$trimmed' movieTotal=$totalMovies seriesTotal=$totalSeries",
        )

        // Listas substituídas: mostra tudo que foi obtido; senão divide o lote da aba TODOS pelos totais.
        val (initialMovieDisplay, initialSeriesDisplay) = if (swapped)
            firstMovies.size to firstSeries.size
        else splitAllTabBatch(totalMovies, totalSeries)

        val firstBatchMovies = firstMovies.take(initialMovieDisplay)
        val firstBatchSeries = firstSeries.take(initialSeriesDisplay)

        val merged = mergeAndSortSearchResults(firstBatchMovies, firstBatchSeries, trimmed)

        // The phase comes from the totals, not the list sizes; in the replaced case the two are
        // equal.
        val phase = when {
            totalMovies + totalSeries == 0 -> SearchPhase.EMPTY
            else -> SearchPhase.RESULTS
        }

        // seriesResults keeps every fetched series, while the displayed counts cover only the
        // batch merged into results.
        _uiState.value = _uiState.value.copy(
            phase = phase,
            movieTotalCount = totalMovies,
            seriesTotalCount = totalSeries,
            allResults = merged,
            allMovieLoadedCount = firstBatchMovies.size,
            allSeriesLoadedCount = firstBatchSeries.size,
            movieResults = unifiedMovies,
            seriesResults = firstSeries,
            movieRawLoadedCount = firstMovies.size,
            seriesRawLoadedCount = firstSeries.size,
            notice = fuzzyLabel,
            // Sugestões só na tela vazia.
            suggestions = if (phase == SearchPhase.EMPTY) SearchPersonalizer.emptyStateSuggestions(taste) else emptyList(),
        )
    }
}
