/*
 * Room queries over catalog_series mirror the movie queries, without a country filter or
 * cross-category pairing. Nullable filters use NULL IS :param OR column = :param, so a null
 * argument removes that condition. Each paged query has a COUNT twin that must get the same filter
 * values for the totals to match. Search patterns are bound as given and use backslash as the LIKE
 * escape.
 */
package com.telvitor.app.core.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CatalogSeriesDao {
    /**
     * REPLACE deletes and reinserts a row whose id already exists, so the stored values are fully
     * overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(series: List<CatalogSeriesEntity>)

    @Query(
        """
        SELECT * FROM catalog_series
        WHERE (NULL IS :categoryId OR category_id = :categoryId)
          AND (NULL IS :genre     OR genre     LIKE '%' || :genre || '%')
          AND (NULL IS :year      OR year      = :year)
          AND (NULL IS :rating    OR rating    >= :rating)
          AND added >= :minAdded
          AND (:language = 0 OR (:language = 1 AND title LIKE '%[LEG]%') OR (:language = 2 AND title NOT LIKE '%[LEG]%'))
        ORDER BY added DESC
        LIMIT :limit OFFSET :offset
        """
    )
    /**
     * Example: with all filters null, minAdded 0, limit 30 and offset 0, this returns the 30
     * newest series in the table; rating is a minimum.
     */
    suspend fun query(
        categoryId: String?,
        genre: String?,
        year: String?,
        rating: Double?,
        minAdded: Int,
        language: Int,
        limit: Int,
        offset: Int,
    ): List<CatalogSeriesEntity>

    @Query(
        """
        SELECT * FROM catalog_series
        WHERE title_normalized LIKE :query ESCAPE '\'
        ORDER BY (poster_url IS NULL OR poster_url = '') ASC, added DESC
        LIMIT :limit OFFSET :offset
        """
    )
    /**
     * Rows with a non-blank poster_url come first, then the newest; the caller supplies the
     * wildcards.
     */
    suspend fun search(query: String, limit: Int, offset: Int): List<CatalogSeriesEntity>

    @Query("SELECT DISTINCT genre FROM catalog_series WHERE (NULL IS :categoryId OR category_id = :categoryId) AND genre IS NOT NULL")
    suspend fun distinctGenreRaw(categoryId: String?): List<String>

    @Query("SELECT DISTINCT year FROM catalog_series WHERE (NULL IS :categoryId OR category_id = :categoryId) AND year IS NOT NULL")
    suspend fun distinctYears(categoryId: String?): List<String>

    @Query("SELECT COUNT(*) FROM catalog_series")
    suspend fun countAll(): Int

    @Query("SELECT COUNT(*) FROM catalog_series WHERE category_id = :categoryId")
    suspend fun countInCategory(categoryId: String): Int

    @Query(
        """
        SELECT COUNT(*) FROM catalog_series
        WHERE (NULL IS :categoryId OR category_id = :categoryId)
          AND (NULL IS :genre     OR genre     LIKE '%' || :genre || '%')
          AND (NULL IS :year      OR year      = :year)
          AND (NULL IS :rating    OR rating    >= :rating)
          AND added >= :minAdded
          AND (:language = 0 OR (:language = 1 AND title LIKE '%[LEG]%') OR (:language = 2 AND title NOT LIKE '%[LEG]%'))
        """
    )
    suspend fun count(
        categoryId: String?,
        genre: String?,
        year: String?,
        rating: Double?,
        minAdded: Int,
        language: Int,
    ): Int

    /**
     * This uses the same single backslash escape as search, written escaped in a normal string
     * literal; pass the same pattern to get a matching total.
     */
    @Query("SELECT COUNT(*) FROM catalog_series WHERE title_normalized LIKE :query ESCAPE '\\'")
    suspend fun countSearch(query: String): Int

    @Query("SELECT * FROM catalog_series WHERE id IN (:ids)")
    suspend fun findByIds(ids: List<Int>): List<CatalogSeriesEntity>

    @Query(
        """
        SELECT * FROM catalog_series
        WHERE title_normalized IN (:titles)
          AND title_normalized != ''
        ORDER BY id
        """,
    )
    /**
     * Blank titles never match, and ordering by id keeps repeated calls stable.
     */
    suspend fun findByNormalizedTitles(titles: List<String>): List<CatalogSeriesEntity>

    @Query("DELETE FROM catalog_series")
    suspend fun clearAll()

    /**
     * Rows with a null category_id are never deleted here.
     */
    @Query("DELETE FROM catalog_series WHERE category_id = :categoryId")
    suspend fun clearCategory(categoryId: String)

    /**
     * Every series is loaded at once, newest first, with no paging.
     */
    @Query("SELECT * FROM catalog_series ORDER BY added DESC")
    suspend fun findAll(): List<CatalogSeriesEntity>
}
