/*
 * Adapts the repository's series category lookup into a String-to-String function for the
 * lancamentos row builder.
 */
package com.telvitor.app.ui.home

import com.telvitor.app.data.repository.CatalogRepository

/** Series category name lookup object function. */
internal class SeriesLancamentosNameFunction(
    private val repo: CatalogRepository,
) : (String?) -> String? {
    override fun invoke(rawId: String?): String? =
        repo.seriesCategoryNameFor(rawId)
}
