/*
 * Function object giving the repository's cached backdrop for a movie id, used by the TOP 10
 * builder.
 */
package com.telvitor.app.ui.home

import com.telvitor.app.data.repository.CatalogRepository

/** Backdrop cache lookup object function for TOP 10. */
internal class Top10BackdropFunction(
    private val repo: CatalogRepository,
) : (Int) -> String? {
    override fun invoke(id: Int): String? =
        repo.cachedMovieBackdrop(id)
}
