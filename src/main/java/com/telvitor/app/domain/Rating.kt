/*
 * Records one rating of a content item, along with the display fields and the time it was rated.
 */
package com.telvitor.app.domain

data class Rating(
    val contentId: Int,
    val contentType: FavoriteContentType,
    val title: String,
    val posterUrl: String?,
    val rating: Int,
    val genre: String?,
    val categoryName: String?,
    val ratedAt: Long
)
