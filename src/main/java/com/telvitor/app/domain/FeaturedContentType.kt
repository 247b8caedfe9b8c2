/*
 * Tells whether a HomeFeaturedItem is a movie or a series.
 */
package com.telvitor.app.domain

enum class FeaturedContentType {
    MOVIE,
    SERIES,
}
