/*
 * Whenever false is emitted, reports gridState's current first visible item index and scroll
 * offset to the latest callback held in the State. Emissions of true are ignored.
 */
package com.telvitor.app.ui.movies

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

internal class MoviesGridScrollCollector(
  private val currentOnScrollPositionChanged: State<(Int, Int) -> Unit>,
  private val gridState: LazyGridState,
) : FlowCollector<Boolean> {
  override suspend fun emit(value: Boolean) {
    if (!value) {
      currentOnScrollPositionChanged.value.invoke(
        gridState.firstVisibleItemIndex,
        gridState.firstVisibleItemScrollOffset,
      )
    }
  }
}
