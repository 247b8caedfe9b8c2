/*
 * Describes one favorited item stored in the favorites table, keyed by a string and listed by
 * addedAt.
 */
package com.telvitor.app.core.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "favorites", indices = [Index(value = ["addedAt"])])
data class FavoriteEntity(
    @PrimaryKey val key: String,
    val contentId: Int,
    val contentType: String,
    val title: String,
    val posterUrl: String?,
    val addedAt: Long
)
