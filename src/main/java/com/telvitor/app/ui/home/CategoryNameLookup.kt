/*
 * Adapts the repository's category-name lookup into a plain String-to-String function, passing
 * each id through unchanged.
 */
package com.telvitor.app.ui.home

import com.telvitor.app.data.repository.CatalogRepository

/** Resolves a category id to its display name through the repository. */
internal class CategoryNameLookup(
    private val repository: CatalogRepository,
) : (String?) -> String? {
    override fun invoke(categoryId: String?): String? = repository.categoryNameFor(categoryId)
}
