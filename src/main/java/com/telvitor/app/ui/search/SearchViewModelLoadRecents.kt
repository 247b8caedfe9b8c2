/*
 * Loads the landing-page recents into the search UI state. It first makes sure the movie and
 * series indexes exist for the "__todos__" key, and stops with an error message if either step
 * fails. Otherwise it queries both catalogs with an empty filter. When a kids policy is present,
 * it filters a wider window before trimming to RECENT_ITEMS_COUNT.
 */
package com.telvitor.app.ui.search

import android.util.Log

import com.telvitor.app.data.catalog.CatalogResult
import com.telvitor.app.data.repository.CatalogFilter
import com.telvitor.app.data.repository.CatalogIndexRepository

internal suspend fun SearchViewModel.loadRecents(index: CatalogIndexRepository) {
        Log.d("SearchViewModel", "loadRecents: chamando ensureMoviesIndexed")
        // Both indexing calls always run one after the other, so series indexing is attempted even
        // when movie indexing returned an error.
        val moviesResult = index.ensureMoviesIndexed(CatalogIndexRepository.ALL_CATEGORY_ID)
        Log.d("SearchViewModel", "loadRecents: ensureMoviesIndexed retornou $moviesResult")
        val seriesResult = index.ensureSeriesIndexed(CatalogIndexRepository.ALL_CATEGORY_ID)
        Log.d("SearchViewModel", "loadRecents: ensureSeriesIndexed retornou $seriesResult")
        // The movie error wins. If both calls fail, only the movie message is shown.
        val error = (moviesResult as? CatalogResult.Error)
            ?: (seriesResult as? CatalogResult.Error)
        if (error != null) {
            Log.d("SearchViewModel", "loadRecents: falha ${error.message}")
            // Returning here leaves the previous recent lists in the state untouched and only
            // clears the loading flag.
            _uiState.value = _uiState.value.copy(isLoadingRecents = false, errorMessage = error.message)
            return
        }
        // Com policy, os recentes só mostram conteúdo permitido pelo perfil.
        // Sem policy, consulta direto com o limite de RECENT_ITEMS_COUNT.
        val policy = kidsPolicyProvider?.invoke()
        val recentMovies = if (policy == null) {
            index.queryMovies(CatalogFilter(), limit = RECENT_ITEMS_COUNT, offset = 0)
        } else {
            // Pede uma janela maior (200) e filtra antes do take.
            index.queryMovies(CatalogFilter(), limit = 200, offset = 0)
                .filter { policy.allowsMovie(it.categoryId, it.genre) }
                .take(RECENT_ITEMS_COUNT)
        }
        // This mirrors the movie branch. With a policy it shows at most RECENT_ITEMS_COUNT allowed
        // series out of the first 200, so fewer appear if not enough pass.
        val recentSeries = if (policy == null) {
            index.querySeries(CatalogFilter(), limit = RECENT_ITEMS_COUNT, offset = 0)
        } else {
            index.querySeries(CatalogFilter(), limit = 200, offset = 0)
                .filter { policy.allowsSeries(it.categoryId, it.genre) }
                .take(RECENT_ITEMS_COUNT)
        }
        Log.d("SearchViewModel", "loadRecents: OK recentMovies=${recentMovies.size} recentSeries=${recentSeries.size}")
        // copy replaces only these three fields, so an errorMessage set by an earlier call stays
        // in the state.
        _uiState.value = _uiState.value.copy(
            isLoadingRecents = false,
            recentMovies = recentMovies,
            recentSeries = recentSeries,
        )
    }
