/*
 * Adapts a movie click callback into a no-argument action bound to one movie.
 */
package com.telvitor.app.ui.movies

import com.telvitor.app.domain.MovieItem

internal class SimilarMovieClick(
    private val onClick: (MovieItem) -> Unit,
    private val movie: MovieItem,
) : () -> Unit {
    override fun invoke() {
        onClick(movie)
    }
}
