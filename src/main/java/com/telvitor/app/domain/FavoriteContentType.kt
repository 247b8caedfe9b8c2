/*
 * Tells whether a Favorite refers to a movie or a series.
 */
package com.telvitor.app.domain

enum class FavoriteContentType {
    MOVIE,
    SERIES,
}
