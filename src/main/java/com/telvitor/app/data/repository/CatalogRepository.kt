/*
 * Serves movie and series catalog data, choosing per call between a local Room index (used when a
 * playlist URL and the needed DAOs exist) and the remote CatalogDataSource. Results stay in
 * memory: per-category caches, a full movie list sliced into fixed-size pages, category lists, and
 * by-id maps filled while resolving items. Concurrent loads of the same category share one
 * Deferred launched in a repository-wide IO scope, guarded by a Mutex and dropped once awaited.
 * Remote detail loads also record backdrops and TMDB-to-local id mappings that later lookups read.
 * page() and totalLoaded() return nothing until loadAll() succeeds.
 */
package com.telvitor.app.data.repository

import com.telvitor.app.core.db.CatalogEpisodeDao
import com.telvitor.app.core.db.CatalogMovieDao
import com.telvitor.app.core.db.CatalogSeriesDao
import com.telvitor.app.core.security.StoredSession
import com.telvitor.app.data.catalog.CatalogDataSource
import com.telvitor.app.data.catalog.CatalogResult
import com.telvitor.app.domain.MovieCategory
import com.telvitor.app.domain.MovieDetails
import com.telvitor.app.domain.MovieItem
import com.telvitor.app.domain.SeriesDetails
import com.telvitor.app.domain.SeriesExtraDetails
import com.telvitor.app.domain.SeriesItem
import com.telvitor.app.domain.dedupeLegVariants

import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Repositório de catálogo com paginação client-side.
 *
 * - Lê do catálogo Room quando m3uUrl + DAOs disponíveis; senão cai em [CatalogDataSource].
 * - Cache em memória: catálogo e categorias ficam guardados, fatiados on-demand.
 */
class CatalogRepository(
    session: StoredSession,
    private val movieDao: CatalogMovieDao? = null,
    private val seriesDao: CatalogSeriesDao? = null,
    private val episodeDao: CatalogEpisodeDao? = null,
) {

    /**
     * Remote fallback built from the session credentials; every load method turns to it when the
     * local path is unavailable.
     */
    internal val dataSource = CatalogDataSource(
        dns = session.dns,
        username = session.username,
        password = session.password,
    )

    /**
     * A blank URL, including whitespace only, becomes null, and every load method treats null as
     * "no local index".
     */
    private val m3uUrl = session.m3uUrl.ifBlank { null }
    private val dns = session.dns
    /**
     * Encoded once and passed to the entity mappers that build playable URLs, so a value like
     * "a@b" is inserted as "a%40b" and a space as %20.
     */
    private val encodedUser = URLEncoder.encode(session.username, "UTF-8").replace("+", "%20")
    private val encodedPass = URLEncoder.encode(session.password, "UTF-8").replace("+", "%20")

    // ---------- paginação ----------
    private var cachedMovies: List<MovieItem>? = null
    /**
     * Filled only by the uncached category fetches; read by the category loads, the id resolvers
     * and the title indexes.
     */
    private val categoryMovieCache = CategoryMovieCache()
    private val categorySeriesCache = CategorySeriesCache()
    /**
     * Filled only by DAO lookups in the resolve methods and consulted after the category caches on
     * later resolves.
     */
    internal val resolvedMovieByIdCache = ConcurrentHashMap<Int, MovieItem>()
    internal val resolvedSeriesByIdCache = ConcurrentHashMap<Int, SeriesItem>()
    /**
     * SupervisorJob keeps one failed category fetch from cancelling other fetches in this scope;
     * fetches run on IO and are not children of the caller that started them.
     */
    private val repositoryScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * One pending Deferred per category id, so concurrent callers for the same id await a single
     * fetch.
     */
    private val inFlightMovieCategoryFetches = ConcurrentHashMap<String, Deferred<CatalogResult<List<MovieItem>>>>()
    private val inFlightMovieCategoryFetchesMutex = Mutex()
    private val inFlightSeriesCategoryFetches = ConcurrentHashMap<String, Deferred<CatalogResult<List<SeriesItem>>>>()
    private val inFlightSeriesCategoryFetchesMutex = Mutex()

    // ---------- componentes auxiliares ----------
    private var cachedCategories: List<MovieCategory>? = null
    /**
     * Also searched by resolveSeriesByIds, unlike the movie side, which has no full-list lookup.
     */
    private var cachedAllSeries: List<SeriesItem>? = null
    private var cachedSeriesCategories: List<MovieCategory>? = null

    // Backdrop capturado por filmId em loadMovieDetails
    private val movieBackdropCache = ConcurrentHashMap<Int, String>()

    // LocalMovieId/seriesId para TMDB resolvido (cache de matches já resolvidos)
    private val movieIdByTmdbId = mutableMapOf<Int, Int>()
    /**
     * Written by the detail loads on the remote path and read by the localXIdForTmdbId lookups.
     */
    private val seriesIdByTmdbId = mutableMapOf<Int, Int>()

    /**
     * Retorna filmes de uma categoria específica, com cache por categoria.
     *
     * @param categoryId   Identificador da categoria.
     * @param forceRefresh Ignora o cache e recarrega a categoria.
     */
    suspend fun loadMoviesForCategory(
        categoryId: String,
        forceRefresh: Boolean = false,
    ): CatalogResult<List<MovieItem>> {
        // forceRefresh skips only this read; a successful fetch still overwrites the cached entry.
        if (!forceRefresh) {
            categoryMovieCache.get(categoryId)?.let { cached ->
                return CatalogResult.Success(cached)
            }
        }

        // getOrPut runs under the mutex, so if callers A and B ask for "12" together, only A
        // launches the async and B receives A's Deferred.
        val deferred = inFlightMovieCategoryFetchesMutex.withLock {
            inFlightMovieCategoryFetches.getOrPut(categoryId) {
                repositoryScope.async {
                    loadMoviesForCategoryFetch(categoryId)
                }
            }
        }

        // The finally runs on success, error or caller cancellation; cancelling the caller does
        // not cancel the Deferred, which belongs to repositoryScope.
        return try {
            deferred.await()
        } finally {
            inFlightMovieCategoryFetchesMutex.withLock {
                // The identity check keeps a late finisher from removing a newer Deferred that
                // another caller stored after the first entry was cleared.
                if (inFlightMovieCategoryFetches[categoryId] === deferred) {
                    inFlightMovieCategoryFetches.remove(categoryId)
                }
            }
        }
    }

    /**
     * Retorna series de uma categoria especifica, com cache por categoria.
     */
    suspend fun loadSeriesForCategory(
        categoryId: String,
        forceRefresh: Boolean = false,
    ): CatalogResult<List<SeriesItem>> {
        // Same cache-then-shared-fetch flow as loadMoviesForCategory, using the series cache and
        // in-flight map.
        if (!forceRefresh) {
            categorySeriesCache.get(categoryId)?.let { cached ->
                return CatalogResult.Success(cached)
            }
        }

        val deferred = inFlightSeriesCategoryFetchesMutex.withLock {
            inFlightSeriesCategoryFetches.getOrPut(categoryId) {
                repositoryScope.async {
                    loadSeriesForCategoryFetch(categoryId)
                }
            }
        }

        // Removal is again guarded by identity, so only the waiter holding the stored Deferred
        // clears it.
        return try {
            deferred.await()
        } finally {
            inFlightSeriesCategoryFetchesMutex.withLock {
                if (inFlightSeriesCategoryFetches[categoryId] === deferred) {
                    inFlightSeriesCategoryFetches.remove(categoryId)
                }
            }
        }
    }

    companion object {
        /**
         * Slice size for page(); page n covers indexes n*30 up to but excluding (n+1)*30.
         */
        const val PAGE_SIZE = 30
    }

    /**
     * Carrega o catálogo completo de filmes da fonte remota e o guarda em cache.
     */
    suspend fun loadAll(): CatalogResult<Int> {
        // Only a success replaces the cached list; on error the previous list, if any, stays and
        // the error is passed through.
        return when (val result = dataSource.fetchMovies()) {
            is CatalogResult.Success -> {
                cachedMovies = result.data
                CatalogResult.Success(result.data.size)
            }
            is CatalogResult.Error -> result
        }
    }

    /**
     * Retorna a página requisitada do cache.
     * Útil para infinite scroll ou paginação manual.
     */
    fun page(page: Int): List<MovieItem> {
        val source = cachedMovies ?: return emptyList()
        // With 75 cached movies, page 2 gives from 60 and to 75, returning 15 items; page 3 gives
        // from 90, which is at least 75, so the result is empty.
        val from = page * PAGE_SIZE
        if (from >= source.size) return emptyList()
        val to = (from + PAGE_SIZE).coerceAtMost(source.size)
        return source.subList(from, to)
    }

    /**
     * Zero until loadAll has succeeded at least once.
     */
    fun totalLoaded(): Int = cachedMovies?.size ?: 0

    internal suspend fun fetchMoviesForCategoryUncached(categoryId: String): CatalogResult<List<MovieItem>> {
        // The local path needs both a playlist URL and a movie DAO; missing either sends the call
        // remote.
        val currentM3u = m3uUrl
        val dao = movieDao
        if (currentM3u == null || dao == null) {
            return when (val fallback = dataSource.fetchMoviesByCategory(categoryId)) {
                is CatalogResult.Success -> {
                    // Both paths pass items through dedupeLegVariants keyed by title before
                    // caching; remote errors are not cached, so the next call retries.
                    val deduped = dedupeLegVariants(fallback.data) { it.title }
                    categoryMovieCache.put(categoryId, deduped)
                    CatalogResult.Success(deduped)
                }

                is CatalogResult.Error -> fallback
            }
        }

        // The local path cannot fail here; an unknown category yields an empty list, which is
        // cached as a success.
        val categoryMovies = dao.findByCategoryId(categoryId)
            .map { it.toMovieItemWithPlayableUrl(dns, encodedUser, encodedPass) }
        val deduped = dedupeLegVariants(categoryMovies) { it.title }
        categoryMovieCache.put(categoryId, deduped)
        return CatalogResult.Success(deduped)
    }

    suspend fun resolveMoviesByIds(ids: List<Int>): Map<Int, MovieItem> {
        val result = linkedMapOf<Int, MovieItem>()
        val unresolvedIds = mutableListOf<Int>()

        // Each requested id is scanned linearly across all category-cached movies, and a category
        // hit takes precedence over the resolved-by-id cache.
        val cachedMovies = categoryMovieCache.allCached()
        // distinct() makes duplicates appear once, and the LinkedHashMap keeps insertion order:
        // for ids [5, 3, 5] with only 3 cached, the keys come out 3 then 5.
        ids.distinct().forEach { id ->
            val inCategoryCache = cachedMovies.firstOrNull { it.id == id }
            val inResolvedCache = resolvedMovieByIdCache[id]
            val resolved = inCategoryCache ?: inResolvedCache
            if (resolved != null) {
                result[id] = resolved
            } else {
                unresolvedIds += id
            }
        }

        if (unresolvedIds.isEmpty()) return result

        val currentM3u = m3uUrl
        val dao = movieDao
        if (currentM3u == null || dao == null) {
            // coroutineScope returns only after every coroutine started in it finishes, so result
            // is complete when this method returns.
            coroutineScope {
                resolveMoviesByIdsBatch(unresolvedIds, result)
            }
            return result
        }

        // Ids the DAO does not know are simply absent from the returned map, so callers cannot
        // assume every requested id has an entry.
        dao.findByIds(unresolvedIds).forEach { entity ->
            val item = entity.toMovieItemWithPlayableUrl(dns, encodedUser, encodedPass)
            resolvedMovieByIdCache[item.id] = item
            result[item.id] = item
        }

        return result
    }

    suspend fun resolveSeriesByIds(ids: List<Int>): Map<Int, SeriesItem> {
        val result = linkedMapOf<Int, SeriesItem>()
        val unresolvedIds = mutableListOf<Int>()

        // Searches the per-category caches first, then the full series list loaded by
        // loadAllSeries.
        val cachedSeries = categorySeriesCache.allCached() + (cachedAllSeries ?: emptyList())
        ids.distinct().forEach { id ->
            val resolved = cachedSeries.firstOrNull { it.id == id } ?: resolvedSeriesByIdCache[id]
            if (resolved != null) {
                result[id] = resolved
            } else {
                unresolvedIds += id
            }
        }

        if (unresolvedIds.isEmpty()) return result

        val currentM3u = m3uUrl
        val dao = seriesDao
        if (currentM3u == null || dao == null) {
            coroutineScope {
                resolveSeriesByIdsBatch(unresolvedIds, result)
            }
            return result
        }

        // Ids resolved here are stored by id so later calls find them without a DAO query.
        dao.findByIds(unresolvedIds).forEach { entity ->
            val item = entity.toSeriesItem()
            resolvedSeriesByIdCache[item.id] = item
            result[item.id] = item
        }

        return result
    }

    /** Nome da categoria de filmes, ou null se indisponível. */
    fun categoryNameFor(categoryId: String?): String? {
        // Returns null until loadCategories has succeeded.
        return lookupCategoryName(categoryId, cachedCategories)
    }

    /** Nome da categoria de séries, ou null se indisponível. */
    fun seriesCategoryNameFor(categoryId: String?): String? {
        return lookupCategoryName(categoryId, cachedSeriesCategories)
    }

    /**
     * Localiza o nome da categoria para [categoryId] na lista informada.
     * Trata id nulo, vazio ou um id ausente como "sem categoria" e devolve null.
     * O nome é devolvido com trim.
     */
    private fun lookupCategoryName(categoryId: String?, categories: List<com.telvitor.app.domain.MovieCategory>?): String? {
        if (categoryId == null) return null
        // ifBlank maps "" and "  " to null; a non-blank id is compared as is, without trimming.
        val normalizedId = categoryId.ifBlank { null } ?: return null
        val name = categories?.find { it.id == normalizedId }?.name
        return name?.trim()
    }

    // ---------- series ----------

    suspend fun loadAllSeries(): CatalogResult<List<SeriesItem>> {
        // There is no refresh option: the first successful list is kept for the repository's
        // lifetime, while errors are not cached.
        cachedAllSeries?.let { return CatalogResult.Success(it) }
        val dao = seriesDao
        if (m3uUrl == null || dao == null) {
            return dataSource.fetchAllSeries().also { result ->
                if (result is CatalogResult.Success) {
                    cachedAllSeries = result.data
                }
            }
        }
        val list = dao.findAll().map { it.toSeriesItem() }
        cachedAllSeries = list
        return CatalogResult.Success(list)
    }

    suspend fun loadCategories(): CatalogResult<List<MovieCategory>> {
        cachedCategories?.let { return CatalogResult.Success(it) }
        val currentM3u = m3uUrl
        val dao = movieDao
        if (currentM3u == null || dao == null) {
            return dataSource.fetchCategories().also { result ->
                if (result is CatalogResult.Success) {
                    cachedCategories = result.data
                }
            }
        }
        // The local index stores only category ids, so each id doubles as its name and
        // categoryNameFor returns the id itself.
        val categories = dao.distinctCategoryIds().map { MovieCategory(id = it, name = it) }
        cachedCategories = categories
        return CatalogResult.Success(categories)
    }

    // ---------- backdrop cache ----------

    fun cachedMovieBackdrop(id: Int): String? = movieBackdropCache[id]

    // ---------- TMDB id acquisition helpers ----------

    /**
     * Retorna o id local do filme para o tmdbId informado.
     * Preenchido por loadMovieDetails quando os detalhes vêm da fonte remota.
     */
    fun localMovieIdForTmdbId(tmdbId: Int): Int? = movieIdByTmdbId[tmdbId]

    /**
     * Filled only when loadSeriesDetails takes the remote path.
     */
    fun localSeriesIdForTmdbId(tmdbId: Int): Int? = seriesIdByTmdbId[tmdbId]

    /**
     * Índice de títulos normalizados para o catálogo de filmes cacheado.
     * Chave: título normalizado por normalizeTitleForMatch.
     */
    fun buildMovieTitleIndex(): Map<String, Int> {
        // Only category-cached movies are indexed; when two titles normalize to the same key, the
        // later movie's id overwrites the earlier one.
        val index = mutableMapOf<String, Int>()
        categoryMovieCache.allCached().forEach { movie ->
            val norm = normalizeTitleForMatch(movie.title)
            index[norm] = movie.id
        }
        return index
    }

    fun buildSeriesTitleIndex(): Map<String, Int> {
        val index = mutableMapOf<String, Int>()
        categorySeriesCache.allCached().forEach { series ->
            val norm = normalizeTitleForMatch(series.title)
            index[norm] = series.id
        }
        return index
    }

    // ---------- details pipeline ----------

    suspend fun loadMovieDetails(movieId: Int): CatalogResult<MovieDetails> {
        // A remote success records the backdrop and maps the converted tmdbId to this movieId,
        // feeding cachedMovieBackdrop and localMovieIdForTmdbId.
        val currentM3u = m3uUrl
        val dao = movieDao
        if (currentM3u == null || dao == null) {
            return dataSource.fetchMovieDetails(movieId).also { result ->
                if (result is CatalogResult.Success) {
                    result.data.backdropUrl?.let { movieBackdropCache[movieId] = it }
                    result.data.tmdbId?.let { movieIdByTmdbId[it] = movieId }
                }
            }
        }
        // The local path records neither backdrop nor TMDB mapping, so those lookups stay empty
        // for movies loaded this way.
        val entity = dao.findByIds(listOf(movieId)).firstOrNull()
            ?: return CatalogResult.Error("Título não encontrado no índice local.")
        return CatalogResult.Success(
            MovieDetails(
                null,
                null,
                entity.genre,
                entity.year,
                null,
                entity.rating,
                entity.country,
            )
        )
    }

    suspend fun loadSeriesDetails(seriesId: Int): CatalogResult<SeriesDetails> {
        val currentM3u = m3uUrl
        val sDao = seriesDao
        val eDao = episodeDao
        // The local path needs all three: the URL, the series DAO and the episode DAO.
        if (currentM3u == null || sDao == null || eDao == null) {
            return dataSource.fetchSeriesDetails(seriesId).also { result ->
                if (result is CatalogResult.Success) {
                    result.data.extra.tmdbId?.let { seriesIdByTmdbId[it] = seriesId }
                }
            }
        }
        val seriesEntity = sDao.findByIds(listOf(seriesId)).firstOrNull()
            ?: return CatalogResult.Error("Série não encontrada no índice local.")
        // groupBy keys episodes by season value and keeps the DAO's order within each season, and
        // every episode gets a playable URL built from the encoded credentials.
        val episodesBySeason = eDao
            .findBySeriesId(seriesId)
            .groupBy { it.season }
            .mapValues { (_, episodes) ->
                episodes.map { ep ->
                    ep.toEpisodeItemWithPlayableUrl(seriesId, dns, encodedUser, encodedPass)
                }
            }
        val details = SeriesDetails(
            series = seriesEntity.toSeriesItem(),
            episodesBySeason = episodesBySeason,
            extra = SeriesExtraDetails(
                genre = seriesEntity.genre,
                year = seriesEntity.year,
                rating = seriesEntity.rating,
            )
        )
        return CatalogResult.Success(details)
    }

    /**
     * Always remote; there is no local branch for series categories, so seriesCategoryNameFor
     * depends on this call succeeding.
     */
    suspend fun loadSeriesCategories(): CatalogResult<List<MovieCategory>> {
        cachedSeriesCategories?.let { return CatalogResult.Success(it) }
        return dataSource.fetchSeriesCategories().also { result ->
            if (result is CatalogResult.Success) {
                cachedSeriesCategories = result.data
            }
        }
    }

    /**
     * Remote only, and unlike the movie fetch the list is cached as returned, without
     * dedupeLegVariants.
     */
    internal suspend fun fetchSeriesForCategoryUncached(categoryId: String): CatalogResult<List<SeriesItem>> {
        return dataSource.fetchSeriesByCategory(categoryId).also { result ->
            if (result is CatalogResult.Success) {
                categorySeriesCache.put(categoryId, result.data)
            }
        }
    }
}
