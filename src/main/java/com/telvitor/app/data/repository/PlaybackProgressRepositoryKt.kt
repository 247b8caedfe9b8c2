/*
 * Converts persisted playback progress rows to domain objects and back, copying each field
 * directly. The content type is stored as an enum name, so both directions must use the same
 * representation.
 */
package com.telvitor.app.data.repository

import com.telvitor.app.core.db.PlaybackProgressEntity
import com.telvitor.app.domain.PlaybackContentType
import com.telvitor.app.domain.PlaybackProgress

internal fun PlaybackProgressEntity.toDomain(): PlaybackProgress = PlaybackProgress(
    contentId = contentId,
    contentType = PlaybackContentType.valueOf(contentType),
    seriesId = seriesId,
    seasonNumber = seasonNumber,
    episodeNumber = episodeNumber,
    title = title,
    positionMs = positionMs,
    durationMs = durationMs,
    playableUrl = playableUrl,
    posterUrl = posterUrl,
    backdropUrl = backdropUrl,
    thumbnailPath = thumbnailPath,
    categoryName = categoryName,
    updatedAt = updatedAt
)

internal fun PlaybackProgress.toEntity(): PlaybackProgressEntity = PlaybackProgressEntity(
    contentId = contentId,
    contentType = contentType.name,
    seriesId = seriesId,
    seasonNumber = seasonNumber,
    episodeNumber = episodeNumber,
    title = title,
    positionMs = positionMs,
    durationMs = durationMs,
    playableUrl = playableUrl,
    posterUrl = posterUrl,
    backdropUrl = backdropUrl,
    thumbnailPath = thumbnailPath,
    categoryName = categoryName,
    updatedAt = updatedAt
)
