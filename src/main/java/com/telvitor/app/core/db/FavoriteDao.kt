/*
 * Room access to favorites keyed by content_key. A Flow emits the full list, newest created_at
 * first, and emits it again after each change; there is also a single-key lookup, a REPLACE
 * upsert, and deletes.
 */
package com.telvitor.app.core.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface FavoriteDao {
    @Query("SELECT * FROM favorites ORDER BY created_at DESC")
    fun observeAll(): Flow<List<FavoriteEntity>>

    /**
     * Returns null when no favorite has the key.
     */
    @Query("SELECT * FROM favorites WHERE content_key = :key LIMIT 1")
    suspend fun findByKey(key: String): FavoriteEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(favorite: FavoriteEntity)

    @Query("DELETE FROM favorites WHERE content_key = :key")
    suspend fun deleteByKey(key: String)

    @Query("DELETE FROM favorites")
    suspend fun clearAll()
}
