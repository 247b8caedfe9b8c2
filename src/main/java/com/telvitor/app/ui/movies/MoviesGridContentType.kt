/*
 * Adapts a per-movie content type function so it can be looked up by index, reading the movie at
 * that index from items.
 */
package com.telvitor.app.ui.movies

import com.telvitor.app.domain.MovieItem

/**
 * Content type for grid items, looked up by index.
 */
class MoviesGridContentType(
    private val contentType: (MovieItem) -> Any?,
    private val items: List<MovieItem>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
