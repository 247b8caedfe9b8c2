/*
 * Room queries for the ratings table, where rows are keyed by a string key.
 */
package com.telvitor.app.core.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface RatingDao {
    @Query("SELECT * FROM ratings ORDER BY ratedAt DESC")
    fun observeAll(): Flow<List<RatingEntity>>

    /**
     * REPLACE makes this an upsert: a row with the same key is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: RatingEntity)

    /**
     * Returns null when no rating has that key.
     */
    @Query("SELECT * FROM ratings WHERE key = :key LIMIT 1")
    suspend fun findByKey(key: String): RatingEntity?

    @Query("DELETE FROM ratings WHERE key = :key")
    suspend fun deleteByKey(key: String)

    @Query("DELETE FROM ratings")
    suspend fun clearAll()
}
