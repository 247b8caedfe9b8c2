/*
 * Renders the cast row as a lazy list item, handing the Content's cast list and click callback
 * directly to CastRow.
 */
package com.telvitor.app.ui.movies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class MovieDetailsCastSection(
    private val content: MovieDetailsUiState.Content,
    private val onCastClick: (CastMemberUi) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        CastRow(
            cast = content.cast,
            onCastClick = onCastClick,
        )
    }
}
