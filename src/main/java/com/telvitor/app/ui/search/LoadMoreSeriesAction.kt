/*
 * Fetches the next 15 series for the trimmed query and appends them to the series tab, dropping
 * repeated ids.
 */
package com.telvitor.app.ui.search

import com.telvitor.app.data.repository.CatalogIndexRepository

/** Ação "carregar mais" da aba "Séries". */
internal class LoadMoreSeriesAction(
    private val repository: CatalogIndexRepository,
    private val current: SearchUiState,
    private val viewModel: SearchViewModel,
) {
    suspend fun run() {
        val q = current.query.trim()
        // The offset is the raw count of rows read, which also counts the rows the id check drops.
        val newSeries = repository.searchSeries(query = q, limit = 15, offset = current.seriesRawLoadedCount)
        viewModel._uiState.value = viewModel._uiState.value.let { state ->
            state.copy(
                seriesResults = (state.seriesResults + newSeries).distinctBy { it.id },
                seriesRawLoadedCount = state.seriesRawLoadedCount + newSeries.size,
                isLoadingMore = false,
            )
        }
    }
}
