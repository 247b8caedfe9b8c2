/*
 * Fetches one movie's details for the current session, turning a missing repository and every
 * non-success catalog result into null.
 */
package com.telvitor.app.navigation

import com.telvitor.app.TelvitorApp
import com.telvitor.app.data.catalog.CatalogResult
import com.telvitor.app.domain.MovieDetails

internal suspend fun loadMovieDetails(
    app: TelvitorApp,
    id: Int,
): MovieDetails? {
    // Sem repositório para a sessão atual → sem detalhes.
    val repo = app.catalogRepositoryForCurrentSession() ?: return null
    // Every other CatalogResult case becomes null, so callers cannot tell the failure kinds apart.
    return when (val result = repo.loadMovieDetails(id)) {
        is CatalogResult.Success -> result.data
        else -> null
    }
}
