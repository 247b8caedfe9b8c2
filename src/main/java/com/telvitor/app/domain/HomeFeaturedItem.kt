/*
 * Immutable data for one featured movie or series entry; unlike EpisodeItem, its playableUrl and
 * image URLs may be null.
 */
package com.telvitor.app.domain

data class HomeFeaturedItem(
    val id: Int,
    val contentType: FeaturedContentType,
    val title: String,
    val posterUrl: String?,
    val backdropUrl: String?,
    val playableUrl: String?,
    val addedAt: Long,
    val categoryName: String? = null,
    val description: String? = null,
)
