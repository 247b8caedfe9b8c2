/*
 * Room access to favorites keyed by key. A Flow emits the full list, newest addedAt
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
    @Query("SELECT * FROM favorites ORDER BY addedAt DESC")
    fun observeAll(): Flow<List<FavoriteEntity>>

    /**
     * Returns null when no favorite has the key.
     */
    @Query("SELECT * FROM favorites WHERE `key` = :key LIMIT 1")
    suspend fun findByKey(key: String): FavoriteEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(favorite: FavoriteEntity)

    @Query("DELETE FROM favorites WHERE `key` = :key")
    suspend fun deleteByKey(key: String)

    @Query("DELETE FROM favorites")
    suspend fun clearAll()
}
