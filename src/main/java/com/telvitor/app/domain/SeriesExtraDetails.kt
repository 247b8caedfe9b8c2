/*
 * Optional extra series details; every field defaults to null, or to an empty cast list, so any
 * subset may be filled.
 */
package com.telvitor.app.domain

data class SeriesExtraDetails(
    val plot: String? = null,
    val genre: String? = null,
    val year: String? = null,
    val rating: Double? = null,
    val castNames: List<String> = emptyList(),
    val director: String? = null,
    val episodeRunTimeLabel: String? = null,
    val tmdbId: Int? = null,
    val trailerYoutubeId: String? = null
)
