/*
 * Receives the last visible grid index and, once the grid holds items, asks shouldLoadMoreCatalog
 * whether another page is due. When it is, the latest onLoadMore is called.
 */
package com.telvitor.app.ui.search

import androidx.compose.runtime.State
import com.telvitor.app.ui.movies.shouldLoadMoreCatalog
import kotlinx.coroutines.flow.FlowCollector

internal class ResultsGridLoadMore(
    private val currentItemCount: State<Int>,
    private val currentHasMore: State<Boolean>,
    private val currentOnLoadMore: State<() -> Unit>
) : FlowCollector<Int> {
    /**
     * Reading through State gives each emission the current count, hasMore flag and callback, not
     * the values present when collection started.
     */
    override suspend fun emit(value: Int) {
        if (currentItemCount.value > 0 && shouldLoadMoreCatalog(
            lastVisibleIndex = value,
            loadedCount = currentItemCount.value,
            hasMore = currentHasMore.value
          )) {
          currentOnLoadMore.value()
        }
    }
}
