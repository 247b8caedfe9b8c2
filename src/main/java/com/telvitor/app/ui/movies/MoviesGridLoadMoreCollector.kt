/*
 * For each emitted value, asks shouldLoadMoreCatalog using the current item count and hasMore
 * flag, and calls the latest load-more callback if it agrees. All three states are read at
 * emission time.
 */
package com.telvitor.app.ui.movies

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

internal class MoviesGridLoadMoreCollector(
  private val currentItemCount: State<Int>,
  private val currentHasMore: State<Boolean>,
  private val currentOnLoadMore: State<() -> Unit>,
) : FlowCollector<Int> {
  override suspend fun emit(value: Int) {
    if (shouldLoadMoreCatalog(value, currentItemCount.value, currentHasMore.value, threshold = 6)) {
      currentOnLoadMore.value.invoke()
    }
  }
}
