/*
 * Wraps the repository's series category lookup as a function used when building series home rows.
 */
package com.telvitor.app.ui.home

import com.telvitor.app.data.repository.CatalogRepository

/** Series category name lookup object function. */
internal class SeriesRowNameFunction(
    private val repo: CatalogRepository,
) : (String?) -> String? {
    override fun invoke(raw: String?): String? =
        repo.seriesCategoryNameFor(raw)
}
