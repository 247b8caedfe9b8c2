/*
 * Draws one movie poster in the catalog grid. The movie at the given index becomes a MovieCardUi
 * carrying its id, title, poster URL, rating and the MOVIE card kind. A click callback that hands
 * that movie to onMovieClick is kept across recompositions. MoviePosterCard then draws the card
 * with its width capped at 160 dp. Change flags from the caller and the composer decide whether
 * the item is redrawn or skipped.
 */
package com.telvitor.app.ui.movies

import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telvitor.app.domain.MovieItem
import com.telvitor.app.ui.home.HomeCardContentType
import com.telvitor.app.ui.home.MovieCardUi
import com.telvitor.app.ui.home.components.MoviePosterCard

/**
 * Item renderer for one movie poster in the catalog grid.
 */
class MoviesGridItem(
    private val items: List<MovieItem>,
    private val onMovieClick: (MovieItem) -> Unit,
) : Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        // The composer fills in scope and index change flags only where the caller left their bits
        // (masks 6 and 0x30) clear: 4 or 32 mean changed, and 2 or 16 mean unchanged.
        var dirty = if ((changed and 6) == 0) changed or (if (composer.changed(scope)) 4 else 2) else changed
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(-1117249557, dirty, -1, "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:539)")
            }
            val item = items[index]
            composer.startReplaceGroup(-2009941994)
            val movie = MovieCardUi(
                item.id,
                item.title,
                item.posterUrl,
                null,
                cardKind = HomeCardContentType.MOVIE,
                rating = item.rating,
            )
            composer.startReplaceGroup(-480467501)
            val invalid = composer.changed(onMovieClick) or composer.changed(item)
            var remembered = composer.rememberedValue()
            // A new lambda is stored only when onMovieClick or the item changed, or when nothing
            // was remembered yet. Otherwise the earlier instance is reused.
            if (invalid || remembered === Composer.Empty) {
                remembered = { onMovieClick(item) }
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = remembered as () -> Unit
            composer.endReplaceGroup()
            MoviePosterCard(
                movie,
                onClick,
                Modifier.widthIn(max = 160.dp),
                null,
                0.dp,
                null,
                composer,
                384,
                56,
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
