/*
 * Maps a raw category string to its name through the repository's movie category lookup, for TOP
 * 10 cards.
 */
package com.telvitor.app.ui.home

import com.telvitor.app.data.repository.CatalogRepository

/** Category name lookup object function for TOP 10. */
internal class Top10CategoryNameFunction(
    private val repo: CatalogRepository,
) : (String?) -> String? {
    override fun invoke(raw: String?): String? =
        repo.categoryNameFor(raw)
}
