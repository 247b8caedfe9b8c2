/*
 * Models the movie details screen as exactly one of three states: loading, a failure with its
 * message, or loaded content.
 */
package com.telvitor.app.ui.movies

import com.telvitor.app.domain.MovieDetails
import com.telvitor.app.domain.MovieItem

sealed class MovieDetailsUiState {
    data object Loading : MovieDetailsUiState()
    data class Error(val message: String) : MovieDetailsUiState()
    /**
     * Flags, rating and cast default to collapsed, not favorite, unrated and empty.
     */
    data class Content(
        val movie: MovieItem,
        val details: MovieDetails,
        val categoryName: String?,
        val similar: List<MovieItem>,
        val descriptionExpanded: Boolean = false,
        val isFavorite: Boolean = false,
        val rating: Int? = null,
        val cast: List<CastMemberUi> = emptyList()
    ) : MovieDetailsUiState()
}
