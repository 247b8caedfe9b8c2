/*
 * Holds a movie's descriptive details as an immutable value; only the first five fields must be
 * passed, and any of them may be null.
 */
package com.telvitor.app.domain

data class MovieDetails(
    val backdropUrl: String?,
    val plot: String?,
    val genre: String?,
    val year: String?,
    val durationLabel: String?,
    val rating: Double? = null,
    val country: String? = null,
    val castNames: List<String> = emptyList(),
    val director: String? = null,
    val ageRating: String? = null,
    val trailerYoutubeId: String? = null,
    val tmdbId: Int? = null
)
