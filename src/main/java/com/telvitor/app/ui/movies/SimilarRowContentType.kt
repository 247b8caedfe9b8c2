/*
 * Maps a list index to the content type of the movie at that position.
 */
package com.telvitor.app.ui.movies

import com.telvitor.app.domain.MovieItem

class SimilarRowContentType(
    private val contentType: (MovieItem) -> Any?,
    private val items: List<MovieItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
