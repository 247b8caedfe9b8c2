/*
 * Room row for one series in catalog_series, shaped like the movie row but without country or a
 * file extension. The indexed columns back the DAO's category, year, genre and normalized-title
 * conditions, and added drives newest-first ordering.
 */
package com.telvitor.app.core.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "catalog_series",
    indices = [
        Index("category_id"),
        Index("year"),
        Index("genre"),
        Index("title_normalized"),
    ]
)
data class CatalogSeriesEntity(
    @PrimaryKey val id: Int,
    val title: String,
    @ColumnInfo(name = "poster_url") val posterUrl: String?,
    @ColumnInfo(name = "category_id") val categoryId: String?,
    val genre: String?,
    val year: String?,
    val rating: Double?,
    val added: Long,
    /** Título normalizado usado na busca. */
    @ColumnInfo(name = "title_normalized") val titleNormalized: String = "",
)
