/*
 * Room row for one movie in catalog_movies. category_id, year, genre and title_normalized are
 * indexed because the DAO filters or matches on them. year is stored as text, added is a Long that
 * the DAO sorts newest first, and titleNormalized stays blank unless it is set.
 */
package com.telvitor.app.core.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "catalog_movies",
    indices = [
        Index("category_id"),
        Index("year"),
        Index("genre"),
        Index("title_normalized"),
    ]
)
data class CatalogMovieEntity(
    @PrimaryKey val id: Int,
    val title: String,
    @ColumnInfo(name = "poster_url") val posterUrl: String?,
    @ColumnInfo(name = "category_id") val categoryId: String?,
    val genre: String?,
    val country: String?,
    val year: String?,
    val rating: Double?,
    val added: Long,
    /** Título normalizado usado na busca. */
    @ColumnInfo(name = "title_normalized") val titleNormalized: String = "",
    /** Extensão do arquivo (ex: "mp4", "mkv"). Pode ser null. */
    val ext: String? = null,
)
