/*
 * Immutable record of a movie or series marked favorite, with its addedAt timestamp.
 */
package com.telvitor.app.domain

data class Favorite(
    val contentId: Int,
    val contentType: FavoriteContentType,
    val title: String,
    val posterUrl: String?,
    val addedAt: Long,
)
