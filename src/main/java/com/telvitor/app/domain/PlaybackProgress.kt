/*
 * Holds one saved playback position for a movie or episode; the series, season and episode fields
 * are nullable, default to null, and stay unset for standalone content.
 */
package com.telvitor.app.domain

data class PlaybackProgress(
    val contentId: Int,
    val contentType: PlaybackContentType,
    val seriesId: Int? = null,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val title: String,
    val positionMs: Long,
    val durationMs: Long,
    val playableUrl: String,
    val posterUrl: String? = null,
    val backdropUrl: String? = null,
    val thumbnailPath: String? = null,
    val categoryName: String? = null,
    val updatedAt: Long
)
