/*
 * Drives the search screen's state. loadInitial shows the first 15 unfiltered movies and series.
 * Typed text goes through a 300 ms debounced flow into performSearch, which ensures both indexes,
 * counts and fetches first pages, can widen them with genre-family, fuzzy or kids-profile lists,
 * reorders by profile taste and publishes one SearchUiState. The loadMore helpers then append
 * pages for the selected tab from a snapshot of that state. Every update goes through copy on
 * _uiState, so fields a step does not name keep their previous values.
 */
package com.telvitor.app.ui.search

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telvitor.app.data.catalog.CatalogResult
import com.telvitor.app.data.repository.CatalogFilter
import com.telvitor.app.data.repository.CatalogIndexRepository
import com.telvitor.app.domain.dedupeLegVariants
import com.telvitor.app.domain.normalizeSearchText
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
    private val kidsPolicyProvider: (suspend () -> KidsPolicy?)? = null,
) : ViewModel() {

    /**
     * Writers always copy the current value instead of building a fresh SearchUiState, which lets
     * each phase touch only the fields it owns.
     */
    private val _uiState = MutableStateFlow(SearchUiState())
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
        val taste = withTimeoutOrNull(1500) { p.loadTaste() } ?: ProfileTaste.EMPTY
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
                .debounce(300L)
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
     * queryText updates at once so the field reflects every keystroke, while the search waits for
     * the debounce. The paging helpers read this queryText, not the debounced value.
     */
    fun onQueryChanged(text: String) {
        Log.d("SearchViewModel", "onQueryChanged: '$text'")
        _uiState.value = _uiState.value.copy(queryText = text)
        queryFlow.value = text
    }

    /**
     * Only switches the selected tab; all tab data is already in the state, so nothing is fetched.
     */
    fun selectTab(tab: SearchTab) {
        _uiState.value = _uiState.value.copy(selectedTab = tab)
    }

    /**
     * Each helper sets isLoadingMore synchronously before launching, so a second call before the
     * page arrives returns here.
     */
    fun loadMore() {
        val state = _uiState.value
        if (state.isLoadingMore || !state.hasMoreForSelectedTab) return
        when (state.selectedTab) {
            SearchTab.FILMES -> loadMoreMovies(state)
            SearchTab.SERIES -> loadMoreSeries(state)
            SearchTab.TODOS -> loadMoreAll(state)
        }
    }

    // ---------------------------------------------------------------
    // Carregamento inicial (recentes)
    // ---------------------------------------------------------------

    private fun loadRecents() {
        // A missing repository only sets the message; isLoading and phase are left as they were.
        val repo = indexRepository ?: run {
            Log.d("SearchViewModel", "loadRecents: indexRepository e null (sessao ausente)")
            _uiState.value = _uiState.value.copy(
                message = "Sessão não encontrada. Faça login novamente.",
            )
            return
        }
        Log.d("SearchViewModel", "loadRecents: iniciando")
        _uiState.value = _uiState.value.copy(isLoading = true)

        // Both lists use an empty filter, page size 15 and offset 0. The displayed counts are set
        // to that requested size of 15.
        viewModelScope.launch {
            // Primeiros 15 de cada tipo, sem filtro.
            val recentMovies = repo.queryMovies(CatalogFilter(), 15, 0)
            val recentSeries = repo.querySeries(CatalogFilter(), 15, 0)

            val merged = mergeAndSortSearchResults(recentMovies, recentSeries, "")

            _uiState.value = _uiState.value.copy(
                isLoading = false,
                phase = SearchPhase.IDLE,
                results = merged,
                displayedMovies = 15,
                displayedSeries = 15,
                rawMovieResults = recentMovies,
                rawSeriesResults = recentSeries,
                shelves = emptyList(),
            )
        }
    }

    // ---------------------------------------------------------------
    // Busca com query
    // ---------------------------------------------------------------

    private suspend fun performSearch(query: String) {
        Log.d("SearchViewModel", "performSearch: query='$query'")
        // Whitespace-only input trims to empty and takes the reset branch below.
        val trimmed = query.trim()

        // Clears every search-derived field back to IDLE, including offsets, the fuzzy label and
        // shelves.
        if (trimmed.isEmpty()) {
            _uiState.value = _uiState.value.copy(
                phase = SearchPhase.IDLE,
                message = null,
                totalMovieCount = 0,
                totalSeriesCount = 0,
                results = emptyList(),
                displayedMovies = 0,
                displayedSeries = 0,
                rawMovieResults = emptyList(),
                rawSeriesResults = emptyList(),
                movieOffset = 0,
                fuzzyLabel = null,
                shelves = emptyList(),
            )
            return
        }

        // Unlike loadRecents, a missing repository here puts the screen in the ERROR phase.
        val repo = indexRepository ?: run {
            _uiState.value = _uiState.value.copy(
                phase = SearchPhase.ERROR,
                message = "Sessão não encontrada. Faça login novamente.",
            )
            return
        }

        _uiState.value = _uiState.value.copy(
            phase = SearchPhase.SEARCHING,
            message = null,
        )

        // Garante que os índices existem
        val movieIndex = repo.ensureMoviesIndexed("__todos__")
        if (movieIndex is CatalogResult.Error) {
            _uiState.value = _uiState.value.copy(
                phase = SearchPhase.ERROR,
                message = movieIndex.message,
            )
            return
        }
        val seriesIndex = repo.ensureSeriesIndexed("__todos__")
        if (seriesIndex is CatalogResult.Error) {
            _uiState.value = _uiState.value.copy(
                phase = SearchPhase.ERROR,
                message = seriesIndex.message,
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
            val cap = 40 // por consulta de gênero
            val genreQueries = CandidatePoolBuilder.genreQueriesFor(families)
            val movieCands = genreQueries
                .flatMap { q -> runCatching { repo.queryMovies(CatalogFilter(query = q), cap, 0) }.getOrDefault(emptyList()) }
            val seriesCands = genreQueries
                .flatMap { q -> runCatching { repo.querySeries(CatalogFilter(query = q), cap, 0) }.getOrDefault(emptyList()) }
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
                .flatMap { q -> runCatching { repo.searchMovies(q, 200, 0) }.getOrDefault(emptyList()) }
                .distinctBy { it.id }
            val seriesCandRaw = fragments
                .flatMap { q -> runCatching { repo.searchSeries(q, 200, 0) }.getOrDefault(emptyList()) }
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
            firstMovies = (firstMovies + repo.searchMovies(trimmed, 150, 0))
                .distinctBy { it.id }.filter { kidsPolicy.allowsMovie(it.categoryId, it.genre) }
            firstSeries = (firstSeries + repo.searchSeries(trimmed, 150, 0))
                .distinctBy { it.id }.filter { kidsPolicy.allowsSeries(it.categoryId, it.genre) }
            totalMovies = firstMovies.size
            totalSeries = firstSeries.size
            swapped = true
        }

        // Reordena por relevância e pelo gosto do perfil.
        if (personalized && !taste.isEmpty()) {
            val q = normalizeSearchText(trimmed)
            val pmp = p?.categoryNameFor
            val psp = p?.seriesCategoryNameFor
            firstMovies = SearchPersonalizer.sortByRelevanceThenTaste(firstMovies, q, { it.title }, { "m:${it.id}" }, { m -> GenreTaxonomy.familiesOf(pmp?.invoke(m.categoryId), m.genre) }, taste)
            firstSeries = SearchPersonalizer.sortByRelevanceThenTaste(firstSeries, q, { it.title }, { "s:${it.id}" }, { s -> GenreTaxonomy.familiesOf(psp?.invoke(s.categoryId), s.genre) }, taste)
        }

        // Agrupa as variantes de legenda/idioma do mesmo título.
        val unifiedMovies = dedupeLegVariants(firstMovies) { it.title }

        Log.d(
            "SearchViewModel",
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

        // rawSeriesResults keeps every fetched series, while the displayed counts cover only the
        // batch merged into results.
        _uiState.value = _uiState.value.copy(
            phase = phase,
            totalMovieCount = totalMovies,
            totalSeriesCount = totalSeries,
            results = merged,
            displayedMovies = firstBatchMovies.size,
            displayedSeries = firstBatchSeries.size,
            rawMovieResults = unifiedMovies,
            rawSeriesResults = firstSeries,
            movieOffset = firstMovies.size,
            fuzzyLabel = fuzzyLabel,
            // Sugestões só na tela vazia.
            shelves = if (phase == SearchPhase.EMPTY) SearchPersonalizer.emptyStateSuggestions(taste) else emptyList(),
        )
    }

    // ---------------------------------------------------------------
    // Paginação — aba FILMES
    // ---------------------------------------------------------------

    private fun loadMoreMovies(state: SearchUiState) {
        // The next page of 15 starts at movieOffset, using plain searchMovies on the trimmed
        // queryText. The appended lists and counters come from the state captured when loadMore
        // was called.
        val repo = indexRepository ?: return
        _uiState.value = state.copy(isLoadingMore = true)
        viewModelScope.launch {
            val query = state.queryText.trim()
            val page = repo.searchMovies(query, 15, state.movieOffset)
            _uiState.value = _uiState.value.copy(
                isLoadingMore = false,
                rawMovieResults = state.rawMovieResults + page,
                movieOffset = state.movieOffset + page.size,
                displayedMovies = state.displayedMovies + page.size,
            )
        }
    }

    // ---------------------------------------------------------------
    // Paginação — aba SÉRIES
    // ---------------------------------------------------------------

    private fun loadMoreSeries(state: SearchUiState) {
        // The offset is the number of series already held: after a first page of 15 the next
        // request starts at 15.
        val repo = indexRepository ?: return
        _uiState.value = state.copy(isLoadingMore = true)
        viewModelScope.launch {
            val query = state.queryText.trim()
            val page = repo.searchSeries(query, 15, state.rawSeriesResults.size)
            _uiState.value = _uiState.value.copy(
                isLoadingMore = false,
                rawSeriesResults = state.rawSeriesResults + page,
                displayedSeries = state.displayedSeries + page.size,
            )
        }
    }

    // ---------------------------------------------------------------
    // Paginação — aba TODOS (mescla)
    // ---------------------------------------------------------------

    private fun loadMoreAll(state: SearchUiState) {
        // The batch is split over what remains of each type. For example, totals 40 and 10 with 15
        // and 10 displayed leave 25 and 0. Offsets are the displayed counts. The merged batch is
        // appended, so earlier results keep their positions and sorting applies only within the
        // new batch.
        val repo = indexRepository ?: return
        _uiState.value = state.copy(isLoadingMore = true)
        viewModelScope.launch {
            val query = state.queryText.trim()
            val (movieBatch, seriesBatch) = splitAllTabBatch(
                state.totalMovieCount - state.displayedMovies,
                state.totalSeriesCount - state.displayedSeries,
            )
            val movies = repo.searchMovies(query, movieBatch, state.displayedMovies)
            val series = repo.searchSeries(query, seriesBatch, state.displayedSeries)
            _uiState.value = _uiState.value.copy(
                isLoadingMore = false,
                results = state.results + mergeAndSortSearchResults(movies, series, query),
                displayedMovies = state.displayedMovies + movies.size,
                displayedSeries = state.displayedSeries + series.size,
            )
        }
    }
}
