/*
 * Series entry with a required id, title and addedAt; artwork, category and metadata fields may be
 * null.
 */
package com.telvitor.app.domain

data class SeriesItem(
    val id: Int,
    val title: String,
    val posterUrl: String?,
    val backdropUrl: String?,
    val categoryId: String?,
    val addedAt: Long,
    val genre: String? = null,
    val year: String? = null,
    val rating: Double? = null
)
