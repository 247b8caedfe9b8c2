/*
 * Room access to the catalog_episodes table: it reads one series' episodes ordered by season and
 * then episode, upserts batches by id, and wipes the whole table.
 */
package com.telvitor.app.core.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CatalogEpisodeDao {
    @Query("SELECT * FROM catalog_episodes WHERE series_id = :seriesId ORDER BY season, episode")
    suspend fun findBySeriesId(seriesId: Int): List<CatalogEpisodeEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(episodes: List<CatalogEpisodeEntity>)

    @Query("DELETE FROM catalog_episodes")
    suspend fun clearAll()
}
