/*
 * Reads and writes saved playback positions in playback_progress through Room. observeRecent
 * returns a Flow that Room re-queries and re-emits whenever the table changes, while the suspend
 * calls do one-off lookups by id or series. upsert replaces any conflicting row, and the delete
 * calls remove one row or all rows.
 */
package com.telvitor.app.core.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface PlaybackProgressDao {

    /**
     * Newest first by updatedAt; limit caps the list, so 10 yields at most ten rows.
     */
    @Query("SELECT * FROM playback_progress ORDER BY updatedAt DESC LIMIT :limit")
    fun observeRecent(limit: Int): Flow<List<PlaybackProgressEntity>>

    @Query("SELECT * FROM playback_progress WHERE contentId = :id")
    suspend fun findById(id: Int): PlaybackProgressEntity?

    @Query("SELECT * FROM playback_progress WHERE contentType = 'EPISODE' AND seriesId = :seriesId ORDER BY updatedAt DESC LIMIT 1")
    suspend fun findLatestForSeries(seriesId: Int): PlaybackProgressEntity?

    @Query("SELECT * FROM playback_progress WHERE contentType = 'EPISODE' AND seriesId = :seriesId")
    suspend fun findAllForSeries(seriesId: Int): List<PlaybackProgressEntity>

    /**
     * Returns null both when no row has that id and when the row's thumbnailPath is NULL.
     */
    @Query("SELECT thumbnailPath FROM playback_progress WHERE contentId = :id")
    suspend fun thumbnailPathFor(id: Int): String?

    @Query("SELECT thumbnailPath FROM playback_progress WHERE thumbnailPath IS NOT NULL")
    suspend fun allThumbnailPaths(): List<String>

    /**
     * REPLACE removes the conflicting row and inserts the new one, so every column takes the new
     * entity's value.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: PlaybackProgressEntity)

    @Query("DELETE FROM playback_progress WHERE contentId = :id")
    suspend fun deleteById(id: Int)

    /**
     * Clears every progress row in one statement.
     */
    @Query("DELETE FROM playback_progress")
    suspend fun deleteAll()
}
