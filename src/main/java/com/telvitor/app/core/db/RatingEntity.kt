/*
 * One stored rating per key, holding title display fields and ratedAt, which orders the
 * newest-first list.
 */
package com.telvitor.app.core.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "ratings", indices = [Index(value = ["ratedAt"])])
data class RatingEntity(
    @PrimaryKey val key: String,
    val contentId: Int,
    val contentType: String,
    val title: String,
    val posterUrl: String?,
    val rating: Int,
    val genre: String?,
    val categoryName: String?,
    val ratedAt: Long,
)
