/*
 * Collects Int values and calls the latest onLoadMore whenever shouldLoadMoreCatalog accepts the
 * value together with the current item count and hasMore flag. The State holders are read on each
 * emission, so the values used are current rather than those present when the collector was made.
 */
package com.telvitor.app.ui.series

import androidx.compose.runtime.State

import com.telvitor.app.ui.movies.shouldLoadMoreCatalog

import kotlinx.coroutines.flow.FlowCollector

internal class SeriesGridLoadMoreCollector(
    private val currentItemCount: State<Int>,
    private val currentHasMore: State<Boolean>,
    private val currentOnLoadMore: State<() -> Unit>,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        if (shouldLoadMoreCatalog(
                value,
                currentItemCount.value,
                currentHasMore.value,
                threshold = 6,
            )
        ) {
            currentOnLoadMore.value()
        }
    }
}
