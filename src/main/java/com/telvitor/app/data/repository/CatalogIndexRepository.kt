/*
 * Provides pure helpers for the local catalog index. They check sync freshness, encode and decode
 * two-category combination ids, split tags, and convert movie and series items to and from
 * database entities. On write, each entity gets a normalized search title derived from the item's
 * title. On read, movies get an empty stream URL and series a null cover URL.
 */
package com.telvitor.app.data.repository

import com.telvitor.app.core.db.CatalogMovieEntity
import com.telvitor.app.core.db.CatalogSeriesEntity
import com.telvitor.app.domain.MovieItem
import com.telvitor.app.domain.SeriesItem
import com.telvitor.app.domain.normalizeSearchText

/** Pure: the index is fresh while its sync is younger than [maxAgeMs] (default 12h). */
fun isSyncFresh(syncedAtMillis: Long, nowMillis: Long, maxAgeMs: Long = 12L * 60 * 60 * 1000): Boolean =
    nowMillis - syncedAtMillis < maxAgeMs

/**
 * Joins with "+", so "12" and "34" give "12+34".
 */
fun twoCategoryComboId(id1: String, id2: String): String = "$id1+$id2"
/**
 * Any "+" at all marks a combo id.
 */
internal fun isTwoCategoryCombo(categoryId: String) = "+" in categoryId
internal fun splitTwoCategoryCombo(categoryId: String): Pair<String, String> {
    // With limit = 2 the split happens at the first "+" only, so "12+34+56" gives ("12", "34+56").
    // Input without "+" has no parts[1], so callers should check isTwoCategoryCombo first.
    val parts = categoryId.split("+", limit = 2)
    return parts[0] to parts[1]
}

/**
 * Splits multi-valued text tags (separated by commas or slashes) into
 * discrete, trimmed, non-empty values, without duplicates and sorted.
 */
internal fun splitMultiValueTags(tags: List<String>): List<String> =
    tags.flatMap { it.split(",", "/") }
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .distinct()
        .sorted()

/**
 * searchTitle is derived here so that index searches run on normalized text, and addedAt is stored
 * in the added field.
 */
private fun MovieItem.toEntity() = CatalogMovieEntity(
    id = id,
    title = title,
    posterUrl = posterUrl,
    categoryId = categoryId,
    genre = genre,
    country = country,
    year = year,
    rating = rating,
    added = addedAt,
    searchTitle = normalizeSearchText(title)
)

/**
 * The entity supplies no stream URL, so streamUrl is always empty on movies read from the index.
 */
private fun CatalogMovieEntity.toDomain() = MovieItem(
    id = id,
    title = title,
    posterUrl = posterUrl,
    streamUrl = "",
    categoryId = categoryId,
    addedAt = added,
    rating = rating,
    genre = genre,
    country = country,
    year = year
)

/**
 * Same normalized searchTitle as movies, and addedAt is likewise stored in the added field.
 */
private fun SeriesItem.toEntity() = CatalogSeriesEntity(
    id = id,
    title = title,
    posterUrl = posterUrl,
    categoryId = categoryId,
    genre = genre,
    year = year,
    rating = rating,
    added = addedAt,
    searchTitle = normalizeSearchText(title)
)

/**
 * coverUrl is always null on series read back from the index.
 */
private fun CatalogSeriesEntity.toDomain() = SeriesItem(
    id = id,
    title = title,
    posterUrl = posterUrl,
    coverUrl = null,
    categoryId = categoryId,
    addedAt = added,
    genre = genre,
    year = year,
    rating = rating
)
