/*
 * Stops horizontal focus from leaving the grid at its edges: column 0 cancels left moves, and the
 * last column or the final item cancels right moves.
 */
package com.telvitor.app.ui.search

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import com.telvitor.app.domain.SearchResultItem

@OptIn(ExperimentalComposeUiApi::class)
internal class ResultsGridFocus(
    private val column: Int,
    private val columns: Int,
    private val index: Int,
    private val items: List<SearchResultItem>
) : Function1<FocusProperties, Unit> {
    override fun invoke(it: FocusProperties) {
        if (column == 0) {
          it.left = FocusRequester.Cancel
        }
        // The lastIndex check covers a short last row. With 7 items in 4 columns, index 6 sits in
        // column 2 but has nothing to its right.
        if (column == columns - 1 || index == items.lastIndex) {
          it.right = FocusRequester.Cancel
        }
    }
}
