/*
 * Describes one playable movie entry; id, title and playableUrl are required and non-null, while
 * addedAt defaults to zero.
 */
package com.telvitor.app.domain

data class MovieItem(
    val id: Int,
    val title: String,
    val posterUrl: String?,
    val playableUrl: String,
    val categoryId: String? = null,
    val addedAt: Long = 0L,
    val rating: Double? = null,
    val genre: String? = null,
    val country: String? = null,
    val year: String? = null
)
