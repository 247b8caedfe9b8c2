/*
 * Function object that returns the repository's cached backdrop string for a movie id, used when
 * building movie rows.
 */
package com.telvitor.app.ui.home

import com.telvitor.app.data.repository.CatalogRepository

/** Backdrop cache lookup object function. */
internal class CachedBackdropFunction(
    private val repo: CatalogRepository,
) : (Int) -> String? {
    override fun invoke(id: Int): String? =
        repo.cachedMovieBackdrop(id)
}
