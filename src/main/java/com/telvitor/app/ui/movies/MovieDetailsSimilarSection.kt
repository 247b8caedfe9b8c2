/*
 * Renders the similar-movies row as a lazy list item, passing the Content's similar list and the
 * click callback unchanged to SimilarRow.
 */
package com.telvitor.app.ui.movies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.telvitor.app.domain.MovieItem

internal class MovieDetailsSimilarSection(
    private val content: MovieDetailsUiState.Content,
    private val onSimilarClick: (MovieItem) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SimilarRow(
            similar = content.similar,
            onClick = onSimilarClick,
        )
    }
}
