/*
 * Keeps a local database index of movies and series filled on demand and answers filtered, paged
 * and searched queries from it. When the session has a non-blank M3U URL, every ensure call
 * triggers one playlist ingest that fills movies and series together. Otherwise the
 * CatalogDataSource API is fetched either per category or for the whole catalog. In-memory flags
 * and category sets stop repeat fetches within one instance, while rows in SyncMetadataDao let a
 * recent full sync be reused after a restart. Query, count, option and search methods only read
 * the DAOs, so callers should run the matching ensure method first.
 *
 * The top-level helpers check sync freshness, encode and decode two-category combination ids,
 * split tags, and convert movie and series items to and from database entities. On write, each
 * entity gets a normalized search title derived from the item's title. On read, movies get an
 * empty stream URL and series a null backdrop URL.
 */
package com.telvitor.app.data.repository

import com.telvitor.app.core.db.CatalogEpisodeDao
import com.telvitor.app.core.db.CatalogMovieDao
import com.telvitor.app.core.db.CatalogMovieEntity
import com.telvitor.app.core.db.CatalogSeriesDao
import com.telvitor.app.core.db.CatalogSeriesEntity
import com.telvitor.app.core.db.SyncContentType
import com.telvitor.app.core.db.SyncMetadataDao
import com.telvitor.app.core.db.SyncMetadataEntity
import com.telvitor.app.core.security.StoredSession
import com.telvitor.app.data.catalog.CatalogDataSource
import com.telvitor.app.data.catalog.CatalogResult
import com.telvitor.app.data.catalog.M3uCatalogDataSource
import com.telvitor.app.data.catalog.M3uIngestResult
import com.telvitor.app.domain.MovieItem
import com.telvitor.app.domain.SeriesItem
import com.telvitor.app.domain.normalizeSearchText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Pure: the index is fresh while its sync is younger than [maxAgeMs] (default 12h). */
fun isSyncFresh(syncedAtMillis: Long, nowMillis: Long, maxAgeMs: Long = CatalogIndexRepository.INDEX_FRESHNESS_WINDOW_MS): Boolean =
    nowMillis - syncedAtMillis < maxAgeMs

/**
 * Joins with "+", so "12" and "34" give "12+34".
 */
fun twoCategoryComboId(firstId: String, secondId: String): String = "$firstId+$secondId"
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

/** Substring LIKE pattern for the DAO searches, with \, % and _ escaped. */
private fun likeContains(text: String): String =
    "%" + text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%"

/**
 * titleNormalized is derived here so that index searches run on normalized text, and addedAt is
 * stored in the added field.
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
    titleNormalized = normalizeSearchText(title)
)

/**
 * The entity supplies no stream URL, so playableUrl is always empty on movies read from the index.
 */
private fun CatalogMovieEntity.toDomain() = MovieItem(
    id = id,
    title = title,
    posterUrl = posterUrl,
    playableUrl = "",
    categoryId = categoryId,
    addedAt = added,
    rating = rating,
    genre = genre,
    country = country,
    year = year
)

/**
 * Same normalized titleNormalized as movies, and addedAt is likewise stored in the added field.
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
    titleNormalized = normalizeSearchText(title)
)

/**
 * backdropUrl is always null on series read back from the index.
 */
private fun CatalogSeriesEntity.toDomain() = SeriesItem(
    id = id,
    title = title,
    posterUrl = posterUrl,
    backdropUrl = null,
    categoryId = categoryId,
    addedAt = added,
    genre = genre,
    year = year,
    rating = rating
)

/**
 * Local catalog index. Filled from the M3U playlist when the session has one,
 * otherwise from the CatalogDataSource API, one category or the whole catalog at a time.
 */
class CatalogIndexRepository(
    session: StoredSession,
    private val movieDao: CatalogMovieDao,
    private val seriesDao: CatalogSeriesDao,
    private val syncMetadataDao: SyncMetadataDao? = null,
    episodeDao: CatalogEpisodeDao? = null,
    private val movieYears: MovieYearsSync? = null
) {
    /**
     * Built once from the session's dns, username and password, and reused for every API fetch and
     * for the movie-details lookups in the background language refresh.
     */
    private val dataSource = CatalogDataSource(session.dns, session.username, session.password)

    /**
     * A blank URL counts as absent, so a session with an empty m3uUrl takes the API path in every
     * ensure method.
     */
    private val m3uUrl: String? = session.m3uUrl.takeIf { it.isNotBlank() }
    /**
     * Needs both a URL and an episode DAO; with a URL but no episode DAO this stays null, and
     * ensureM3uIndexed then returns Success without ingesting anything.
     */
    private val m3uDataSource: M3uCatalogDataSource? = if (m3uUrl != null && episodeDao != null) {
        M3uCatalogDataSource(movieDao, seriesDao, episodeDao)
    } else null
    private val m3uIndexMutex = Mutex()
    private var m3uIndexed = false

    /**
     * These sets and flags live only in memory for this instance; a new instance re-checks
     * persisted sync metadata before deciding to fetch again.
     */
    private val indexedMovieCategories = mutableSetOf<String>()
    private val indexedSeriesCategories = mutableSetOf<String>()
    private var allMoviesIndexed = false
    private var allSeriesIndexed = false

    // Scope for background refresh work; SupervisorJob so one failure doesn't cancel the rest.
    private val backgroundScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Serialize full-catalog refreshes of the same catalog.
    // Movies and series get independent mutexes so they don't block each other.
    private val fullMoviesMutex = Mutex()
    private val fullSeriesMutex = Mutex()

    /**
     * The early returns come before the mutex, so callers that are already indexed never wait on
     * the lock.
     */
    private suspend fun ensureM3uIndexed(): CatalogResult<Unit> {
        val url = m3uUrl ?: return CatalogResult.Success(Unit)
        val ds = m3uDataSource ?: return CatalogResult.Success(Unit)
        if (m3uIndexed) return CatalogResult.Success(Unit)
        // Only when both the movies and series metadata rows are fresh is the playlist skipped;
        // one stale row forces a full re-ingest of both.
        if (isIndexFresh(SyncContentType.MOVIES) && isIndexFresh(SyncContentType.SERIES)) {
            m3uIndexed = true; allMoviesIndexed = true; allSeriesIndexed = true
            return CatalogResult.Success(Unit)
        }
        return m3uIndexMutex.withLock {
            // Re-checked under the lock so callers that queued behind a running ingest return at
            // once instead of ingesting the playlist again.
            if (m3uIndexed) return@withLock CatalogResult.Success(Unit)
            when (val result = ds.ingest(url)) {
                is M3uIngestResult.Success -> {
                    val now = System.currentTimeMillis()
                    // Written under the same "movies" and "series" keys the API path uses, so
                    // isIndexFresh treats a playlist ingest and an API sync alike.
                    syncMetadataDao?.upsert(SyncMetadataEntity(SyncContentType.MOVIES, now, result.movies))
                    syncMetadataDao?.upsert(SyncMetadataEntity(SyncContentType.SERIES, now, result.series))
                }
                is M3uIngestResult.Error -> return@withLock CatalogResult.Error(result.message)
            }
            m3uIndexed = true; allMoviesIndexed = true; allSeriesIndexed = true
            CatalogResult.Success(Unit)
        }
    }

    suspend fun ensureMoviesIndexed(categoryId: String): CatalogResult<Unit> {
        // With a playlist, categoryId is ignored because one ingest covers every category.
        if (m3uUrl != null) return ensureM3uIndexed()

        if (isTwoCategoryCombo(categoryId)) {
            val (primary, secondary) = splitTwoCategoryCombo(categoryId)
            // Each half is indexed and recorded on its own, and an error in the primary returns
            // before the secondary is fetched; the combined id itself is never added to
            // indexedMovieCategories.
            ensureMoviesIndexed(primary).let { if (it is CatalogResult.Error) return it }
            ensureMoviesIndexed(secondary).let { if (it is CatalogResult.Error) return it }
            return CatalogResult.Success(Unit)
        }
        if (categoryId == ALL_CATEGORY_ID) {
            if (allMoviesIndexed) return CatalogResult.Success(Unit)
            // A fresh persisted sync skips the network fetch entirely, which is what keeps
            // restarts within the window cheap.
            if (isIndexFresh(SyncContentType.MOVIES)) { allMoviesIndexed = true; return CatalogResult.Success(Unit) }
            // Hold the full-refresh mutex for the entire fetch + upsert sequence.
            fullMoviesMutex.withLock {
                // Re-check under the lock in case a concurrent caller completed
                // the sync while we were waiting to acquire the mutex.
                if (allMoviesIndexed) return CatalogResult.Success(Unit)
                when (val result = dataSource.fetchAllMovies()) {
                    is CatalogResult.Success -> {
                        upsertMoviesPreservingEnrichment(result.data)
                        syncMetadataDao?.upsert(
                            SyncMetadataEntity(SyncContentType.MOVIES, System.currentTimeMillis(), result.data.size)
                        )
                    }
                    is CatalogResult.Error -> return result
                }
                // Set only after a successful fetch and upsert; any error returns earlier and
                // leaves the flag false, so a later call retries.
                allMoviesIndexed = true
                return CatalogResult.Success(Unit)
            }
        }

        if (categoryId in indexedMovieCategories) return CatalogResult.Success(Unit)
        // Once the whole catalog is indexed, a category needs no fetch and is simply recorded.
        if (!allMoviesIndexed) {
            if (isIndexFresh(SyncContentType.MOVIES)) {
                allMoviesIndexed = true
            } else {
                // Category fetches never write sync metadata, so fetching categories one by one
                // never makes isIndexFresh report the catalog as fresh.
                when (val result = dataSource.fetchMoviesByCategory(categoryId)) {
                    is CatalogResult.Success -> upsertMoviesPreservingEnrichment(result.data)
                    is CatalogResult.Error -> return result
                }
            }
        }
        // Reached only on success, so a category whose fetch failed is fetched again next time.
        indexedMovieCategories.add(categoryId)
        return CatalogResult.Success(Unit)
    }

    suspend fun ensureSeriesIndexed(categoryId: String): CatalogResult<Unit> {
        if (m3uUrl != null) return ensureM3uIndexed()

        if (categoryId == ALL_CATEGORY_ID) {
            if (allSeriesIndexed) return CatalogResult.Success(Unit)
            if (isIndexFresh(SyncContentType.SERIES)) { allSeriesIndexed = true; return CatalogResult.Success(Unit) }
            // Same in-flight guard as ensureMoviesIndexed.
            fullSeriesMutex.withLock {
                if (allSeriesIndexed) return CatalogResult.Success(Unit)
                when (val result = dataSource.fetchAllSeries()) {
                    is CatalogResult.Success -> {
                        // Series rows are upserted exactly as fetched, with none of the merging of
                        // stored values that movies get.
                        seriesDao.upsertAll(result.data.map { it.toEntity() })
                        syncMetadataDao?.upsert(
                            SyncMetadataEntity(SyncContentType.SERIES, System.currentTimeMillis(), result.data.size)
                        )
                    }
                    is CatalogResult.Error -> return result
                }
                allSeriesIndexed = true
                return CatalogResult.Success(Unit)
            }
        }

        if (categoryId in indexedSeriesCategories) return CatalogResult.Success(Unit)
        if (!allSeriesIndexed) {
            if (isIndexFresh(SyncContentType.SERIES)) {
                allSeriesIndexed = true
            } else {
                when (val result = dataSource.fetchSeriesByCategory(categoryId)) {
                    is CatalogResult.Success -> seriesDao.upsertAll(result.data.map { it.toEntity() })
                    is CatalogResult.Error -> return result
                }
            }
        }
        indexedSeriesCategories.add(categoryId)
        return CatalogResult.Success(Unit)
    }

    /**
     * Refreshes the MovieLanguageRegistry in the background without blocking the caller.
     * M3U sources get no TMDB id fetcher.
     */
    fun refreshBilingualRegistryInBackground() {
        // For the API path the fetcher maps a movie id to its tmdbId, giving null when the details
        // call fails or has no id.
        val fetcher: (suspend (Int) -> Int?)? = if (m3uUrl != null) {
            null
        } else {
            { id -> dataSource.fetchMovieDetails(id).let { (it as? CatalogResult.Success)?.data?.tmdbId } }
        }
        backgroundScope.launch {
            MovieLanguageRegistry.refresh(movieDao, fetcher)
        }
    }

    /**
     * Kicks off a full-catalog index (ensureMoviesIndexed(ALL_CATEGORY_ID) +
     * ensureSeriesIndexed(ALL_CATEGORY_ID)) on the background scope, then syncs
     * movie years and refreshes the language registry. Fire-and-forget: the
     * returned results are ignored.
     */
    fun refreshIndexInBackground() {
        // The steps run in order and ignore results, so a movies error still lets the series
        // index, the year sync and the registry refresh run.
        backgroundScope.launch {
            ensureMoviesIndexed(ALL_CATEGORY_ID)
            ensureSeriesIndexed(ALL_CATEGORY_ID)
            movieYears?.sync()
            // This launches a further coroutine, so this job ends without waiting for the registry
            // refresh.
            refreshBilingualRegistryInBackground()
        }
    }

    private suspend fun isIndexFresh(index: String): Boolean {
        // With no DAO or no stored row the index counts as stale, so a fetch always happens.
        val metadata = syncMetadataDao?.find(index) ?: return false
        return isSyncFresh(metadata.lastSyncedAt, System.currentTimeMillis())
    }

    /**
     * Loads enrichment for every stored movie into a map keyed by id, then merges it into each
     * incoming movie before one bulk upsert.
     */
    internal suspend fun upsertMoviesPreservingEnrichment(movies: List<MovieItem>) {
        val existing = movieDao.findAllEnrichment().associateBy { it.id }
        val entities = movies.map { movie ->
            val prev = existing[movie.id]
            if (prev == null) {
                movie.toEntity()
            } else {
                // Stored genre, country and year win over incoming values, while rating prefers
                // the incoming one; for example, stored genre "Drama" with incoming null stays
                // "Drama", and stored rating 7.0 with incoming 8.1 becomes 8.1, but with incoming
                // null stays 7.0.
                movie.toEntity().copy(
                    genre = prev.genre ?: movie.genre,
                    country = prev.country ?: movie.country,
                    year = prev.year ?: movie.year,
                    rating = movie.rating ?: prev.rating
                )
            }
        }
        movieDao.upsertAll(entities)
    }

    /**
     * A combined category id goes to queryTwoCategories with both halves; ALL_CATEGORY_ID is
     * passed to query as a null category.
     */
    suspend fun queryMovies(filter: CatalogFilter, limit: Int, offset: Int): List<MovieItem> =
        if (isTwoCategoryCombo(filter.categoryId)) {
            val (primary, secondary) = splitTwoCategoryCombo(filter.categoryId)
            movieDao.queryTwoCategories(primary, secondary, filter.genre ?: filter.query, filter.country, filter.year, filter.minRating, 0, filter.language.code, limit, offset)
        } else {
            movieDao.query(if (filter.categoryId == ALL_CATEGORY_ID) null else filter.categoryId, filter.genre ?: filter.query, filter.country, filter.year, filter.minRating, 0, filter.language.code, limit, offset)
        }.map { it.toDomain() }

    /**
     * Takes the same branches as queryMovies with the same filter fields, so the total matches the
     * pages it returns.
     */
    suspend fun countMovies(filter: CatalogFilter): Int =
        if (isTwoCategoryCombo(filter.categoryId)) {
            val (primary, secondary) = splitTwoCategoryCombo(filter.categoryId)
            movieDao.countTwoCategories(primary, secondary, filter.genre ?: filter.query, filter.country, filter.year, filter.minRating, 0, filter.language.code)
        } else {
            movieDao.count(if (filter.categoryId == ALL_CATEGORY_ID) null else filter.categoryId, filter.genre ?: filter.query, filter.country, filter.year, filter.minRating, 0, filter.language.code)
        }

    suspend fun searchMovies(query: String, limit: Int, offset: Int): List<MovieItem> {
        // The query is normalized the same way here and in countSearchMovies, so the results and
        // the count agree.
        val normalized = normalizeSearchText(query)
        return movieDao.search(likeContains(normalized), limit, offset).map { it.toDomain() }
    }

    suspend fun countSearchMovies(query: String): Int {
        val normalized = normalizeSearchText(query)
        return movieDao.countSearch(likeContains(normalized))
    }

    suspend fun findMoviesByNormalizedTitles(titles: List<String>): List<MovieItem> {
        // An empty list returns at once without a DAO call.
        if (titles.isEmpty()) return emptyList()
        return movieDao.findByNormalizedTitles(titles).map { it.toDomain() }
    }

    /**
     * Raw genre values from the DAO are passed through splitMultiValueTags before being offered as
     * options.
     */
    suspend fun movieGenreOptions(categoryId: String): List<String> =
        splitMultiValueTags(movieDao.distinctGenreRaw(if (categoryId == ALL_CATEGORY_ID) null else categoryId))

    suspend fun movieCountryOptions(categoryId: String): List<String> =
        movieDao.distinctCountries(if (categoryId == ALL_CATEGORY_ID) null else categoryId)

    suspend fun movieYearOptions(categoryId: String): List<String> =
        movieDao.distinctYears(if (categoryId == ALL_CATEGORY_ID) null else categoryId)

    /**
     * Writes the values straight to the row; unlike upsertMoviesPreservingEnrichment, nothing is
     * merged with what is stored.
     */
    suspend fun enrichMovie(id: Int, genre: String?, country: String?, year: String?, rating: Double?) {
        movieDao.enrich(id, genre, country, year, rating)
    }

    /**
     * The series filter passes no country and never handles combined category ids, unlike the
     * movie queries.
     */
    suspend fun querySeries(filter: CatalogFilter, limit: Int, offset: Int): List<SeriesItem> =
        seriesDao.query(if (filter.categoryId == ALL_CATEGORY_ID) null else filter.categoryId, filter.genre ?: filter.query, filter.year, filter.minRating, 0, filter.language.code, limit, offset)
            .map { it.toDomain() }

    suspend fun countSeries(filter: CatalogFilter): Int =
        seriesDao.count(if (filter.categoryId == ALL_CATEGORY_ID) null else filter.categoryId, filter.genre ?: filter.query, filter.year, filter.minRating, 0, filter.language.code)

    suspend fun searchSeries(query: String, limit: Int, offset: Int): List<SeriesItem> {
        val normalized = normalizeSearchText(query)
        return seriesDao.search(likeContains(normalized), limit, offset).map { it.toDomain() }
    }

    suspend fun countSearchSeries(query: String): Int {
        val normalized = normalizeSearchText(query)
        return seriesDao.countSearch(likeContains(normalized))
    }

    suspend fun findSeriesByNormalizedTitles(titles: List<String>): List<SeriesItem> {
        if (titles.isEmpty()) return emptyList()
        return seriesDao.findByNormalizedTitles(titles).map { it.toDomain() }
    }

    suspend fun seriesGenreOptions(categoryId: String): List<String> =
        splitMultiValueTags(seriesDao.distinctGenreRaw(if (categoryId == ALL_CATEGORY_ID) null else categoryId))

    suspend fun seriesYearOptions(categoryId: String): List<String> =
        seriesDao.distinctYears(if (categoryId == ALL_CATEGORY_ID) null else categoryId)

    /**
     * INDEX_FRESHNESS_WINDOW_MS works out to 12 × 60 × 60 × 1000 = 43,200,000 milliseconds.
     */
    companion object {
        // Sentinel compared against categoryId throughout; it selects the full-catalog fetch and
        // is turned into a null category in DAO queries.
        const val ALL_CATEGORY_ID = "__todos__"
        const val PAGE_SIZE = 15
        // 12h
        const val INDEX_FRESHNESS_WINDOW_MS = 12 * 60 * 60 * 1000L
    }
}
