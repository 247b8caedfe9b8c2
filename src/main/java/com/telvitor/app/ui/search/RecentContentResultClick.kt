/*
 * Binds one recent result to the click callback, so a click reports that exact item.
 */
package com.telvitor.app.ui.search

import com.telvitor.app.domain.SearchResultItem

internal class RecentContentResultClick(
    private val onResultClick: (SearchResultItem) -> Unit,
    private val item: SearchResultItem
) : Function0<Unit> {
    override fun invoke() {
        onResultClick(item)
    }
}
