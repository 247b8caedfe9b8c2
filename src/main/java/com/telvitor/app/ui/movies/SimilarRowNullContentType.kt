/*
 * Content-type selector that returns null for every movie, whatever the input.
 */
package com.telvitor.app.ui.movies

import com.telvitor.app.domain.MovieItem

object SimilarRowNullContentType : (MovieItem) -> Any? {
    override fun invoke(item: MovieItem): Any? = null
}
