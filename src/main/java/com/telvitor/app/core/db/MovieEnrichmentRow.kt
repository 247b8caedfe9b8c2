/*
 * Plain data holder pairing a movie id with its nullable genre, country, year and rating.
 */
package com.telvitor.app.core.db

data class MovieEnrichmentRow(
    val id: Int,
    val genre: String?,
    val country: String?,
    val year: String?,
    val rating: Double?
)
