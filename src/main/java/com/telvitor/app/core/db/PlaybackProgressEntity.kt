/*
 * Room row recording how far one item has been played, keyed by contentId so each content holds at
 * most one saved position.
 */
package com.telvitor.app.core.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Series, season and episode fields are nullable and can be left null.
 */
@Entity(tableName = "playback_progress")
data class PlaybackProgressEntity(
    @PrimaryKey val contentId: Int,
    val contentType: String,
    val seriesId: Int?,
    val seasonNumber: Int?,
    val episodeNumber: Int?,
    val title: String,
    val positionMs: Long,
    val durationMs: Long,
    val playableUrl: String,
    val posterUrl: String?,
    val backdropUrl: String?,
    val thumbnailPath: String?,
    val categoryName: String? = null,
    val updatedAt: Long,
)
