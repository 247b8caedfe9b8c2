/*
 * One record per contentType: when it last synced and how many items.
 */
package com.telvitor.app.core.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "sync_metadata")
data class SyncMetadataEntity(
    @PrimaryKey val contentType: String,
    val lastSyncedAt: Long,
    val itemCount: Int,
)
