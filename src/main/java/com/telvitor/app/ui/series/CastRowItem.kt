/*
 * Draws the cast entry of the series details list by passing the cast from the captured content
 * state, together with the click callback, to the CastRow from the movies package.
 */
package com.telvitor.app.ui.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.telvitor.app.ui.movies.CastMemberUi
import com.telvitor.app.ui.movies.CastRow

internal class CastRowItem(
    private val content: SeriesDetailsUiState.Content,
    private val onCastClick: (CastMemberUi) -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        CastRow(
            content.cast,
            onCastClick,
        )
    }
}
