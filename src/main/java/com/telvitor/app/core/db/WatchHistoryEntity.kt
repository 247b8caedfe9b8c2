/*
 * One watched title in watch_history, keyed by a string and listed newest updatedAt first.
 */
package com.telvitor.app.core.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "watch_history", indices = [Index(value = ["updatedAt"])])
data class WatchHistoryEntity(
    @PrimaryKey @ColumnInfo(name = "key") val id: String,
    val contentId: Int,
    val contentType: String,
    val title: String,
    val posterUrl: String?,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val updatedAt: Long,
)
