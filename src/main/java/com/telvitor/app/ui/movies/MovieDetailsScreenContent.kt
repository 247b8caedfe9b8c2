/*
 * Entry composable for the details screen once data is loaded. It forwards every callback to
 * MovieDetailsContent and binds the watch action to the current movie, so the child gets a
 * no-argument callback.
 */
package com.telvitor.app.ui.movies

import androidx.compose.runtime.Composable
import com.telvitor.app.domain.MovieItem

internal class MovieDetailsScreenContent(
    private val state: MovieDetailsUiState,
    private val onWatchClick: (MovieItem) -> Unit,
    private val onSimilarClick: (MovieItem) -> Unit,
    private val onToggleDescription: () -> Unit,
    private val onToggleFavorite: () -> Unit,
    private val onCastClick: (CastMemberUi) -> Unit,
    private val onTrailerClick: (String) -> Unit,
    private val onBack: () -> Unit,
) {
    @Composable
    operator fun invoke() {
        // The unchecked cast throws ClassCastException for any other state, so this must only be
        // invoked while the state is Content.
        val content = state as MovieDetailsUiState.Content
        MovieDetailsContent(
            state = content,
            onWatchClick = { onWatchClick(content.movie) },
            onSimilarClick = onSimilarClick,
            onToggleDescription = onToggleDescription,
            onToggleFavorite = onToggleFavorite,
            onCastClick = onCastClick,
            onTrailerClick = onTrailerClick,
            onBack = onBack,
        )
    }
}
