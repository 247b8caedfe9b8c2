/*
 * Room row for one episode in catalog_episodes, keyed by its own id and tied to a series through
 * series_id, which is indexed for per-series lookups.
 */
package com.telvitor.app.core.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "catalog_episodes", indices = [Index("series_id")])
data class CatalogEpisodeEntity(
    @PrimaryKey val id: Int,
    @ColumnInfo(name = "series_id") val seriesId: Int,
    val season: Int,
    val episode: Int,
    val title: String,
    /** Extensão do arquivo (ex: "mp4", "mkv"). Pode ser null. */
    val ext: String? = null,
)
