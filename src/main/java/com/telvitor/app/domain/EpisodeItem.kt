/*
 * Immutable value for one episode of a series, identified by season and episode number, with
 * optional metadata fields.
 */
package com.telvitor.app.domain

data class EpisodeItem(
    val id: Int,
    val seriesId: Int,
    val seasonNumber: Int,
    val episodeNumber: Int,
    val title: String,
    val playableUrl: String,
    val durationSecs: Int?,
    val stillImageUrl: String? = null,
    val plot: String? = null,
    val airDate: String? = null,
    val rating: Double? = null,
)
