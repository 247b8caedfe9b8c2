/*
 * Reads and writes per-content-type sync records; upsert replaces the record for the same
 * contentType, and find returns null if none exists.
 */
package com.telvitor.app.core.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SyncMetadataDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: SyncMetadataEntity)

    @Query("SELECT * FROM sync_metadata WHERE contentType = :contentType LIMIT 1")
    suspend fun find(contentType: String): SyncMetadataEntity?

    @Query("DELETE FROM sync_metadata")
    suspend fun clearAll()
}
