/*
 * Room queries over catalog_movies cover filtered paging, title search, counts, distinct filter
 * values, metadata enrichment and cross-category pairing. Each paged list query has a COUNT twin
 * with the same WHERE clause, so a caller must pass identical filter arguments to both for the
 * total to match the pages. Optional filters use the form NULL IS :param OR column = :param, so a
 * null argument drops that condition. Search patterns are bound exactly as given and compared to
 * title_normalized, with backslash as the LIKE escape character.
 */
package com.telvitor.app.core.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CatalogMovieDao {
    /**
     * REPLACE deletes a row whose id already exists and inserts it again, so every column takes
     * the new value, nulls included.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(movies: List<CatalogMovieEntity>)

    /**
     * Only an exact category match is returned, newest first by added.
     */
    @Query("SELECT * FROM catalog_movies WHERE category_id = :categoryId ORDER BY added DESC")
    suspend fun findByCategoryId(categoryId: String): List<CatalogMovieEntity>

    @Query(
        """
        SELECT * FROM catalog_movies
        WHERE (NULL IS :categoryId OR category_id = :categoryId)
          AND (NULL IS :genre     OR genre     LIKE '%' || :genre || '%')
          AND (NULL IS :country   OR country   = :country)
          AND (NULL IS :year      OR year      = :year)
          AND (NULL IS :rating    OR rating    >= :rating)
          AND added >= :minAdded
          AND (:language = 0 OR (:language = 1 AND title LIKE '%[LEG]%') OR (:language = 2 AND title NOT LIKE '%[LEG]%'))
        ORDER BY added DESC
        LIMIT :limit OFFSET :offset
        """
    )
    /**
     * Example: categoryId "x", genre null, year "2020", minAdded 0, limit 20 and offset 40 return
     * the third page of 20 newest rows in category x from 2020, of any genre. rating is a minimum,
     * genre a substring of the stored tags, and language 1/2 keeps only titles with/without [LEG].
     */
    suspend fun query(
        categoryId: String?,
        genre: String?,
        country: String?,
        year: String?,
        rating: Double?,
        minAdded: Int,
        language: Int,
        limit: Int,
        offset: Int,
    ): List<CatalogMovieEntity>

    @Query(
        """
        SELECT * FROM catalog_movies
        WHERE (category_id = :categoryA OR category_id = :categoryB)
          AND (NULL IS :genre   OR genre   LIKE '%' || :genre || '%')
          AND (NULL IS :country OR country = :country)
          AND (NULL IS :year    OR year    = :year)
          AND (NULL IS :rating  OR rating  >= :rating)
          AND added >= :minAdded
          AND (:language = 0 OR (:language = 1 AND title LIKE '%[LEG]%') OR (:language = 2 AND title NOT LIKE '%[LEG]%'))
        ORDER BY added DESC
        LIMIT :limit OFFSET :offset
        """
    )
    /**
     * The filters are the same as in query, but category_id must equal one of two ids, and this
     * condition is not optional: a null category argument matches no row, because equality with
     * NULL is never true in SQL.
     */
    suspend fun queryTwoCategories(
        categoryA: String?,
        categoryB: String?,
        genre: String?,
        country: String?,
        year: String?,
        rating: Double?,
        minAdded: Int,
        language: Int,
        limit: Int,
        offset: Int,
    ): List<CatalogMovieEntity>

    @Query(
        """
        SELECT * FROM catalog_movies
        WHERE title_normalized LIKE :query ESCAPE '\'
        ORDER BY (poster_url IS NULL OR poster_url = '') ASC, added DESC
        LIMIT :limit OFFSET :offset
        """
    )
    /**
     * The caller supplies any % or _ wildcards in query. Rows with a non-blank poster_url sort
     * first, because the boolean expression is 0 for them and 1 otherwise; within each group the
     * newest come first.
     */
    suspend fun search(query: String, limit: Int, offset: Int): List<CatalogMovieEntity>

    /**
     * Rows without a category are skipped, so only categories that hold at least one row appear.
     */
    @Query("SELECT DISTINCT category_id FROM catalog_movies WHERE category_id IS NOT NULL")
    suspend fun distinctCategoryIds(): List<String>

    /** Valores brutos da coluna genre, sem particionar. */
    @Query("SELECT DISTINCT genre FROM catalog_movies WHERE (NULL IS :categoryId OR category_id = :categoryId) AND genre IS NOT NULL")
    suspend fun distinctGenreRaw(categoryId: String?): List<String>

    /**
     * Like distinctGenreRaw, these return each stored string once, unparsed, for a single
     * category.
     */
    @Query("SELECT DISTINCT country FROM catalog_movies WHERE (NULL IS :categoryId OR category_id = :categoryId) AND country IS NOT NULL")
    suspend fun distinctCountries(categoryId: String?): List<String>

    @Query("SELECT DISTINCT year FROM catalog_movies WHERE (NULL IS :categoryId OR category_id = :categoryId) AND year IS NOT NULL")
    suspend fun distinctYears(categoryId: String?): List<String>

    /**
     * countAll ignores category, and countInCategory ignores every filter except category.
     */
    @Query("SELECT COUNT(*) FROM catalog_movies")
    suspend fun countAll(): Int

    @Query("SELECT COUNT(*) FROM catalog_movies WHERE category_id = :categoryId")
    suspend fun countInCategory(categoryId: String): Int

    @Query(
        """
        SELECT COUNT(*) FROM catalog_movies
        WHERE (NULL IS :categoryId OR category_id = :categoryId)
          AND (NULL IS :genre     OR genre     LIKE '%' || :genre || '%')
          AND (NULL IS :country   OR country   = :country)
          AND (NULL IS :year      OR year      = :year)
          AND (NULL IS :rating    OR rating    >= :rating)
          AND added >= :minAdded
          AND (:language = 0 OR (:language = 1 AND title LIKE '%[LEG]%') OR (:language = 2 AND title NOT LIKE '%[LEG]%'))
        """
    )
    /**
     * Give this the same arguments as query, minus limit and offset, so it reports the total that
     * query pages through.
     */
    suspend fun count(
        categoryId: String?,
        genre: String?,
        country: String?,
        year: String?,
        rating: Double?,
        minAdded: Int,
        language: Int,
    ): Int

    @Query(
        """
        SELECT COUNT(*) FROM catalog_movies
        WHERE (category_id = :categoryA OR category_id = :categoryB)
          AND (NULL IS :genre   OR genre   LIKE '%' || :genre || '%')
          AND (NULL IS :country OR country = :country)
          AND (NULL IS :year    OR year    = :year)
          AND (NULL IS :rating  OR rating  >= :rating)
          AND added >= :minAdded
          AND (:language = 0 OR (:language = 1 AND title LIKE '%[LEG]%') OR (:language = 2 AND title NOT LIKE '%[LEG]%'))
        """
    )
    /**
     * This counts what queryTwoCategories pages through, and it needs the same two categories and
     * filters to agree with it.
     */
    suspend fun countTwoCategories(
        categoryA: String?,
        categoryB: String?,
        genre: String?,
        country: String?,
        year: String?,
        rating: Double?,
        minAdded: Int,
        language: Int,
    ): Int

    /**
     * Pass the same pattern string as search. The backslash is the same single escape character as
     * in search's raw string, only written escaped inside a normal string literal.
     */
    @Query("SELECT COUNT(*) FROM catalog_movies WHERE title_normalized LIKE :query ESCAPE '\\'")
    suspend fun countSearch(query: String): Int

    /**
     * Ids with no row are simply absent, and the query sets no order on the result.
     */
    @Query("SELECT * FROM catalog_movies WHERE id IN (:ids)")
    suspend fun findByIds(ids: List<Int>): List<CatalogMovieEntity>

    @Query("DELETE FROM catalog_movies")
    suspend fun clearAll()

    /**
     * Rows whose category_id is null are never deleted by this statement.
     */
    @Query("DELETE FROM catalog_movies WHERE category_id = :categoryId")
    suspend fun clearCategory(categoryId: String)

    /**
     * Only the columns that enrich writes are read, for every row in the table.
     */
    @Query("SELECT id, genre, country, year, rating FROM catalog_movies")
    suspend fun findAllEnrichment(): List<MovieEnrichmentRow>

    /**
     * All four columns are overwritten for the given id; a null argument stores NULL and clears
     * any existing value.
     */
    @Query("UPDATE catalog_movies SET genre = :genre, country = :country, year = :year, rating = :rating WHERE id = :id")
    suspend fun enrich(id: Int, genre: String?, country: String?, year: String?, rating: Double?)

    /**
     * Rows whose year is missing or blank are selected a page at a time, by id after afterId.
     */
    @Query("SELECT id, title_normalized AS titleNormalized FROM catalog_movies WHERE (year IS NULL OR year = '') AND id > :afterId ORDER BY id LIMIT :limit")
    suspend fun noYearBatch(afterId: Int, limit: Int): List<MovieTitleRow>

    /**
     * The year condition is repeated here, so rows that already have a year stay unchanged even if
     * their ids are passed.
     */
    @Query("UPDATE catalog_movies SET year = :year WHERE id IN (:ids) AND (year IS NULL OR year = '')")
    suspend fun setYearIfMissing(ids: List<Int>, year: String)

    /** Pares de categorias diferentes cujo título normalizado coincide. */
    @Query(
        """
        SELECT d.id AS dubId, l.id AS legId
        FROM catalog_movies d INNER JOIN catalog_movies l
          ON d.title_normalized = l.title_normalized
        WHERE d.title_normalized != ''
          AND d.category_id != l.category_id
        """
    )
    /**
     * The self-join matches in both directions, so each pair appears as (a, b) and as (b, a). Rows
     * with a null category_id never pair, and blank normalized titles are skipped. A title shared
     * by three categories yields six rows.
     */
    suspend fun findDubLegPairs(): List<DubLegPairRow>

    /** Pares candidatos pelo prefixo de 3 caracteres do título normalizado. */
    @Query(
        """
        SELECT d.id AS dubId, l.id AS legId
        FROM catalog_movies d INNER JOIN catalog_movies l
          ON substr(d.title_normalized, 1, 3) = substr(l.title_normalized, 1, 3)
        WHERE d.title_normalized != ''
          AND d.category_id != l.category_id
        """
    )
    /**
     * Matching on the first three characters widens findDubLegPairs: every pair with equal titles
     * also shares a prefix, so these rows are a superset of that result. Titles in two categories
     * that start with the same three characters pair up even if the rest differs, and titles
     * shorter than three characters are compared whole.
     */
    suspend fun findDubLegCandidatePairs(): List<DubLegPairRow>

    @Query(
        """
        SELECT * FROM catalog_movies
        WHERE title_normalized IN (:titles)
          AND title_normalized != ''
        ORDER BY id
        """,
    )
    /**
     * Ordering by id gives the same input a stable sequence, and a blank title in the list matches
     * nothing.
     */
    suspend fun findByNormalizedTitles(titles: List<String>): List<CatalogMovieEntity>
}
