/*
 * Renders the similar movie at a given index as a poster card, copying its fields into a
 * MovieCardUi tagged as a MOVIE. The click action is a SimilarMovieClick remembered per onClick
 * and item pair, so the card keeps the same callback object across recompositions until either of
 * them changes.
 */
package com.telvitor.app.ui.movies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.telvitor.app.domain.MovieItem
import com.telvitor.app.ui.home.HomeCardContentType
import com.telvitor.app.ui.home.MovieCardUi
import com.telvitor.app.ui.home.components.MoviePosterCard

class MovieDetailsSimilarItem(
    private val items: List<MovieItem>,
    private val onClick: (MovieItem) -> Unit,
) {

    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must lie within items or this throws.
        val item = items[index]
        MoviePosterCard(
            ui = MovieCardUi(
                id = item.id,
                title = item.title,
                posterUrl = item.posterUrl,
                playableUrl = item.playableUrl,
                contentType = HomeCardContentType.MOVIE,
                rating = item.rating,
            ),
            onClick = remember(onClick, item) { SimilarMovieClick(onClick, item) }
        )
    }

}
