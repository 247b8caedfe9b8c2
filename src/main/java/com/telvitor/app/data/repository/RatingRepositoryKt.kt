package com.telvitor.app.data.repository

import com.telvitor.app.core.db.RatingEntity
import com.telvitor.app.domain.FavoriteContentType
import com.telvitor.app.domain.Rating

/**
 * Converts a stored rating row into the domain model and fills the remaining fields directly.
 */
internal fun RatingEntity.toDomain(): Rating = Rating(
    contentId = contentId,
    contentType = runCatching { FavoriteContentType.valueOf(contentType) }
        .getOrDefault(FavoriteContentType.MOVIE),
    title = title,
    posterUrl = posterUrl,
    rating = rating,
    genre = genre,
    categoryName = categoryName,
    ratedAt = ratedAt
)
