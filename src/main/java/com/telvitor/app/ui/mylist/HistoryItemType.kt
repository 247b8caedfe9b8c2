/*
 * Supplies the lazy-list content type for a history row by index, and always returns null.
 */
package com.telvitor.app.ui.mylist

import com.telvitor.app.domain.WatchHistoryItem

internal class HistoryItemType(
    private val items: List<WatchHistoryItem>,
) : (Int) -> Any? {
    // The item is read, but no content type is assigned.
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
