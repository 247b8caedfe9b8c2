/*
 * Binds one history item to a click callback, so invoking it calls onClick with that item.
 */
package com.telvitor.app.ui.mylist

import com.telvitor.app.domain.WatchHistoryItem

internal class HistoryItemClick(
    private val onClick: (WatchHistoryItem) -> Unit,
    private val historyItem: WatchHistoryItem,
) : () -> Unit {
    override fun invoke() {
        onClick(historyItem)
    }
}
