/*
 * Supplies a null content type for any grid item, using one shared instance.
 */
package com.telvitor.app.ui.movies

/**
 * Content type used for every movie in the grid: always null.
 */
object MoviesGridNullContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
