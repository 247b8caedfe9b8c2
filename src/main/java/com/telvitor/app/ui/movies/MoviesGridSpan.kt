/*
 * Adapts a per-movie span function to the index-based form a lazy grid calls. The scope is passed
 * through unchanged, and the movie at that index is read from items, so the index must be in
 * range.
 */
package com.telvitor.app.ui.movies

import androidx.compose.foundation.lazy.grid.GridItemSpan
import com.telvitor.app.domain.MovieItem

/**
 * Span for grid items, looked up by index.
 */
class MoviesGridSpan(
    private val span: (androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, MovieItem) -> GridItemSpan,
    private val items: List<MovieItem>,
) : Function2<androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(scope: androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
