/*
 * Watch-history entry keyed by content id and type; season and episode numbers default to null.
 */
package com.telvitor.app.domain

data class WatchHistoryItem(
    val contentId: Int,
    val contentType: FavoriteContentType,
    val title: String,
    val posterUrl: String?,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val updatedAt: Long
)
