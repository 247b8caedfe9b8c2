/*
 * Adapts a per-movie key function so it can be looked up by index. The index must lie within
 * items, or the list access throws.
 */
package com.telvitor.app.ui.movies

import com.telvitor.app.domain.MovieItem

/**
 * Key for grid items, looked up by index.
 */
class MoviesGridKey(
    private val key: (MovieItem) -> Any,
    private val items: List<MovieItem>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
