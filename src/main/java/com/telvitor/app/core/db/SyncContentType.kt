/*
 * String constants naming the two content types, movies and series.
 */
package com.telvitor.app.core.db

object SyncContentType {
    const val MOVIES = "movies"
    const val SERIES = "series"
}
