/*
 * Draws the similar-series entry of the details list by passing the similar list from the captured
 * content state, together with the click callback, to SimilarSeriesRow.
 */
package com.telvitor.app.ui.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.telvitor.app.domain.SeriesItem

internal class SimilarSeriesItem(
    private val content: SeriesDetailsUiState.Content,
    private val onSimilarClick: (SeriesItem) -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        SimilarSeriesRow(
            content.similar,
            onSimilarClick,
        )
    }
}
