/*
 * Exposes the repository's series category name lookup as a String-to-String function value.
 */
package com.telvitor.app.ui.home

import com.telvitor.app.data.repository.CatalogRepository

internal class SeriesCategoryNameLookup(
    private val repository: CatalogRepository,
) : (String?) -> String? {
    override fun invoke(categoryId: String?): String? = repository.seriesCategoryNameFor(categoryId)
}
