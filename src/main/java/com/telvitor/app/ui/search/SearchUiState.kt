/*
 * Holds the search screen's state as one immutable value: raw server results for each tab, how
 * many of each type have been loaded, and the totals the server reported. Derived properties
 * compare loaded counts with those totals to decide whether the selected tab can ask for another
 * page.
 */
package com.telvitor.app.ui.search

import com.telvitor.app.domain.MovieItem
import com.telvitor.app.domain.SearchResultItem
import com.telvitor.app.domain.SeriesItem

/**
 * Separa o estado cru vindo de servidor das abas visíveis e preserva a paginação do servidor independentemente da filtragem em memória da UI.
 */
data class SearchUiState(
    val query: String = "",
    val phase: SearchPhase = SearchPhase.IDLE,
    val errorMessage: String? = null,
    val recentMovies: List<MovieItem> = emptyList(),
    val recentSeries: List<SeriesItem> = emptyList(),
    val isLoadingRecents: Boolean = false,
    val selectedTab: SearchTab = SearchTab.TODOS,

    val movieTotalCount: Int = 0,
    val seriesTotalCount: Int = 0,

    // Resultados crus do servidor em "TODOS" — filmes e séries contados em separado.
    val allResults: List<SearchResultItem> = emptyList(),
    val allMovieLoadedCount: Int = 0,
    val allSeriesLoadedCount: Int = 0,

    // Resultados crus do servidor em "FILMES".
    val movieResults: List<MovieItem> = emptyList(),

    // Resultados crus do servidor em "SÉRIES".
    val seriesResults: List<SeriesItem> = emptyList(),

    /** Em FILMES: total bruto carregado do servidor. */
    val movieRawLoadedCount: Int = 0,
    /** Em SÉRIES: total bruto carregado do servidor. */
    val seriesRawLoadedCount: Int = 0,
    val isLoadingMore: Boolean = false,
    val notice: String? = null,
    val suggestions: List<String> = emptyList(),
) {
    val allTotalCount: Int
        get() = movieTotalCount + seriesTotalCount

    /** Indica se o servidor ainda tem mais resultados para a aba selecionada. */
    val hasMoreForSelectedTab: Boolean
        get() = when (selectedTab) {
            // Both types are counted together here, so 20 movies plus 10 series loaded against a
            // total of 42 still means more pages remain.
            SearchTab.TODOS -> (allMovieLoadedCount + allSeriesLoadedCount) < allTotalCount
            // Compares the separate raw counter with the server total, not movieResults.size.
            SearchTab.FILMES -> movieRawLoadedCount < movieTotalCount
            // Series likewise compare their raw counter, not seriesResults.size.
            SearchTab.SERIES -> seriesRawLoadedCount < seriesTotalCount
        }

    /**
     * Comes only from the phase, not from any list size.
     */
    val isEmptyResult: Boolean
        get() = phase == SearchPhase.EMPTY
}

/** Fase da tela de busca: recentes, buscando, resultados, vazio ou erro. */
enum class SearchPhase { IDLE, SEARCHING, RESULTS, EMPTY, ERROR }
