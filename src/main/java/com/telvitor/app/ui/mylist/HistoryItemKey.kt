/*
 * Maps a lazy-list index to a key by passing the index and its history item to key.
 */
package com.telvitor.app.ui.mylist

import com.telvitor.app.domain.WatchHistoryItem

internal class HistoryItemKey(
    private val key: (Int, WatchHistoryItem) -> Any,
    private val items: List<WatchHistoryItem>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}
