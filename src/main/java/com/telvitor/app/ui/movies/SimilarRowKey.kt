/*
 * Maps a list index to the key of the movie at that position.
 */
package com.telvitor.app.ui.movies

import com.telvitor.app.domain.MovieItem

class SimilarRowKey(
    private val key: (MovieItem) -> Any,
    private val items: List<MovieItem>,
) : (Int) -> Any {
    /**
     * An index outside the items list throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
