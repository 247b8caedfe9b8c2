/*
 * Fetches the next page for the mixed tab and appends it to the UI state. splitAllTabBatch decides
 * how much of the page goes to movies and how much to series, based on how many of each remain.
 */
package com.telvitor.app.ui.search

import com.telvitor.app.data.repository.CatalogIndexRepository

/** Ação "carregar mais" da aba "Todos" (filmes + séries intercalados). */
internal class LoadMoreAllAction(
    private val current: SearchUiState,
    private val repository: CatalogIndexRepository,
    private val viewModel: SearchViewModel,
) {
    suspend fun run() {
        val q = current.query.trim()
        // Remaining counts are the totals minus the counts already loaded for this tab.
        val movieRemaining = current.movieTotalCount - current.allMovieLoadedCount
        val seriesRemaining = current.seriesTotalCount - current.allSeriesLoadedCount

        val (movieLimit, seriesLimit) = splitAllTabBatch(movieRemaining, seriesRemaining)

        // A limit of zero or less skips the repository call. The offset is the number of rows
        // already loaded for this tab.
        val newMovies = if (movieLimit <= 0) emptyList()
        else repository.searchMovies(query = q, limit = movieLimit, offset = current.allMovieLoadedCount)
        val newSeries = if (seriesLimit <= 0) emptyList()
        else repository.searchSeries(query = q, limit = seriesLimit, offset = current.allSeriesLoadedCount)

        val newMerged = mergeAndSortSearchResults(newMovies, newSeries, q)
        // The update reads the latest state rather than current, appends the new rows and drops
        // repeated keys. The loaded counts grow by the raw batch sizes, so later offsets match the
        // rows already read from the repository.
        viewModel._uiState.value = viewModel._uiState.value.let { state ->
            state.copy(
                allResults = (state.allResults + newMerged).distinctBy { it.key },
                allMovieLoadedCount = state.allMovieLoadedCount + newMovies.size,
                allSeriesLoadedCount = state.allSeriesLoadedCount + newSeries.size,
                isLoadingMore = false,
            )
        }
    }
}
