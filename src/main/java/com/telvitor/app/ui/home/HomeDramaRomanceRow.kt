/*
 * Fills the drama_romance row from two catalog categories, loaded one after the other, and
 * alternates their movies. It reports an error only when both lists come back empty.
 */
package com.telvitor.app.ui.home

import com.telvitor.app.data.catalog.CatalogResult
import com.telvitor.app.data.repository.CatalogRepository
import com.telvitor.app.domain.MovieItem

/** Populates the Drama + Romance generic row (categories 27 + 380, interleaved). */
suspend fun launchDramaRomanceRowJob(repo: CatalogRepository, model: HomeViewModel) {
    val drama = repo.loadMoviesForCategory(model.realCategoryId(DRAMA_CATEGORY_ID))
    val romance = repo.loadMoviesForCategory(model.realCategoryId(ROMANCE_CATEGORY_ID))
    // Any non-Success result counts as an empty list, so one failing genre still lets the other
    // fill the row.
    val dramaItems = (drama as? CatalogResult.Success<List<MovieItem>>)?.data.orEmpty()
    val romanceItems = (romance as? CatalogResult.Success<List<MovieItem>>)?.data.orEmpty()
    if (dramaItems.isEmpty() && romanceItems.isEmpty()) {
        // Takes drama's error text first, then romance's, and uses the fixed message when both
        // loads succeeded but were empty.
        model.updateRowState(DRAMA_ROMANCE_ROW_ID, HomeRowState.Error(
            (drama as? CatalogResult.Error)?.message
                ?: (romance as? CatalogResult.Error)?.message
                ?: "Não foi possível carregar esta categoria.",
        ))
        return
    }
    // INTERLEAVE the two genres, not concatenate
    val merged = interleaveMovieLists(dramaItems, romanceItems)
    model.updateRowState(DRAMA_ROMANCE_ROW_ID, HomeRowState.Content(buildRowContent(
        movies = merged,
        resolveCategoryName = repo::categoryNameFor,
        resolveBackdrop = repo::cachedMovieBackdrop,
    )))
}
