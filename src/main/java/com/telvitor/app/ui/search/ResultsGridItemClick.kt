/*
 * Binds one grid result to the click callback, so a card's click reports its own item.
 */
package com.telvitor.app.ui.search

import com.telvitor.app.domain.SearchResultItem

internal class ResultsGridItemClick(
    private val onResultClick: (SearchResultItem) -> Unit,
    private val item: SearchResultItem
) : Function0<Unit> {
    override fun invoke() {
        onResultClick(item)
    }
}
