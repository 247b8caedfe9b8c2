/*
 * Stores every argument of a SearchScreen call so the call can be replayed with a Composer later.
 * Invoking it calls SearchScreen again with the same state, callbacks and default mask, and
 * ignores the Int it receives.
 */
package com.telvitor.app.ui.search

import androidx.compose.runtime.Composer
import com.telvitor.app.domain.SearchResultItem

class SearchScreenLambda4(
    private val state: SearchUiState,
    private val onQueryChange: (String) -> Unit,
    private val onSearch: (String) -> Unit,
    private val onClear: () -> Unit,
    private val onTabSelected: (SearchTab) -> Unit,
    private val onResultClick: (SearchResultItem) -> Unit,
    private val onLoadMore: () -> Unit,
    private val onRetry: () -> Unit,
    private val changed: Int,
    private val default: Int
) : Function2<Composer, Int, Unit> {
    // Restarts SearchScreen with the captured arguments and change flags.
    override fun invoke(composer: Composer, force: Int) {
        // Passing changed or 1 sets bit 0 of the flags, so 6 becomes 7 and 7 stays 7, whatever
        // force holds.
        SearchScreen(
          state = state,
          onQueryChange = onQueryChange,
          onSearch = onSearch,
          onClear = onClear,
          onTabSelected = onTabSelected,
          onResultClick = onResultClick,
          onLoadMore = onLoadMore,
          onRetry = onRetry,
          composer,
          changed or 1,
          default
        )
    }
}
