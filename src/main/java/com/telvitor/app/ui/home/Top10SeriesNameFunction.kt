/*
 * Adapts the repository's series category lookup into a function for naming TOP 10 series cards.
 */
package com.telvitor.app.ui.home

import com.telvitor.app.data.repository.CatalogRepository

/** Series category name lookup object function. */
internal class Top10SeriesNameFunction(
    private val repo: CatalogRepository,
) : (String?) -> String? {
    override fun invoke(rawId: String?): String? =
        repo.seriesCategoryNameFor(rawId)
}
