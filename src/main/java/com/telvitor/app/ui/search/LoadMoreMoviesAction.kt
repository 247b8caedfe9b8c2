/*
 * Fetches the next 15 movies for the trimmed query and appends them to the movie tab. Repeated ids
 * and title variants are dropped.
 */
package com.telvitor.app.ui.search

import com.telvitor.app.data.repository.CatalogIndexRepository
import com.telvitor.app.domain.dedupeLegVariants

/** Ação "carregar mais" da aba "Filmes". */
internal class LoadMoreMoviesAction(
    private val repository: CatalogIndexRepository,
    private val current: SearchUiState,
    private val viewModel: SearchViewModel,
) {
    suspend fun run() {
        val q = current.query.trim()
        val newMovies = repository.searchMovies(query = q, limit = 15, offset = current.movieRawLoadedCount)
        viewModel._uiState.value = viewModel._uiState.value.let { state ->
            var merged = state.movieResults + newMovies
            merged = merged.distinctBy { it.id }
            // Dedupa variações do mesmo filme que chegaram em batches diferentes.
            merged = dedupeLegVariants(merged) { it.title }
            state.copy(
                movieResults = merged,
                movieRawLoadedCount = state.movieRawLoadedCount + newMovies.size,
                isLoadingMore = false,
            )
        }
    }
}
