/*
 * Reports the grid's first visible item index and its scroll offset to the latest callback each
 * time false is emitted, and ignores true. It reads the grid state at emission time, so the
 * position sent is the one current at that moment.
 */
package com.telvitor.app.ui.series

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.State

import kotlinx.coroutines.flow.FlowCollector

internal class SeriesGridScrollCollector(
    private val currentOnScrollPositionChanged: State<(Int, Int) -> Unit>,
    private val gridState: LazyGridState,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (!value) {
            currentOnScrollPositionChanged.value(
                gridState.firstVisibleItemIndex,
                gridState.firstVisibleItemScrollOffset,
            )
        }
    }
}
