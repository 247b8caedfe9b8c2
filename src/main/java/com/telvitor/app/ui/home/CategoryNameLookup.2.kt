/*
 * Exposes the repository's category name lookup as a plain String-to-String function value.
 */
package com.telvitor.app.ui.home

import com.telvitor.app.data.repository.CatalogRepository

internal class CategoryNameLookup(
    private val repository: CatalogRepository,
) : (String) -> String {
    override fun invoke(categoryId: String): String = repository.categoryNameFor(categoryId)
}
