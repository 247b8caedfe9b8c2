/*
 * Wraps the TMDB API in a repository that returns cast, people, movie and series details, title
 * matches and discovery lists, giving empty lists or null instead of throwing. Every public method
 * first checks the enabled flag derived from the API key. It then reads an in-memory map or field,
 * and only on a miss calls the api on Dispatchers.IO inside runCatching and stores the outcome.
 * Failures other than cancellation are stored too, so an id that failed once keeps returning the
 * empty or null result for the life of the instance; title searches are the exception. No cache
 * has eviction, so each grows with every distinct id, title or query requested.
 */
package com.telvitor.app.data.repository

import com.telvitor.app.data.tmdb.TmdbApi
import com.telvitor.app.data.tmdb.TmdbCastMember
import com.telvitor.app.data.tmdb.TmdbDiscoverResult
import com.telvitor.app.data.tmdb.TmdbGenre
import com.telvitor.app.data.tmdb.TmdbMovieDetails
import com.telvitor.app.data.tmdb.TmdbNetworkModule
import com.telvitor.app.data.tmdb.TmdbPersonCredit
import com.telvitor.app.data.tmdb.TmdbPersonDetails
import com.telvitor.app.data.tmdb.TmdbTvDetails
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The api defaults to the shared module instance, and a caller can pass another TmdbApi. The key
 * is passed with every request rather than held by the api.
 */
class TmdbRepository(
    private val apiKey: String,
    private val api: TmdbApi = TmdbNetworkModule.tmdbApi
) {
    /**
     * Computed once, so a blank or whitespace-only key makes every method below return an empty
     * list or null without touching the api or the caches.
     */
    private val enabled = apiKey.isNotBlank()

    /** Retorna true quando o TMDB está configurado (chave de API não vazia). */
    fun isEnabled() = enabled

    // ── Caches ────────────────────────────────────────────────────────────────────
    private val movieCastCache = mutableMapOf<Int, List<TmdbCastMember>>()
    private val seriesCastCache = mutableMapOf<Int, List<TmdbCastMember>>()
    private val discoverCache = mutableMapOf<String, List<TmdbDiscoverResult>>()
    /**
     * Nullable value types let these maps remember that a lookup ended with no result. Readers use
     * containsKey to tell a stored null apart from a missing key.
     */
    private val seriesByTitleCache = mutableMapOf<String, TmdbDiscoverResult?>()
    private val movieByTitleCache = mutableMapOf<String, TmdbDiscoverResult?>()
    /**
     * Null means not yet fetched. Once assigned, even to an empty list after a failure, the genre
     * list is never requested again.
     */
    private var movieGenresCache: List<TmdbGenre>? = null
    private var tvGenresCache: List<TmdbGenre>? = null
    private val personDetailsCache = mutableMapOf<Int, TmdbPersonDetails?>()
    private val combinedCreditsCache = mutableMapOf<Int, List<TmdbPersonCredit>>()
    private val movieDetailsCache = mutableMapOf<Int, TmdbMovieDetails?>()
    private val tvDetailsCache = mutableMapOf<Int, TmdbTvDetails?>()

    suspend fun movieCast(movieTmdbId: Int): List<TmdbCastMember> {
        if (!enabled) return emptyList()
        // An empty list is non-null, so a cached empty result from an earlier failed request is
        // returned here too, and the request is not repeated.
        movieCastCache[movieTmdbId]?.let { return it }
        // Any exception from the call other than cancellation is swallowed and becomes an empty
        // list, which is then cached below.
        val result = runCatching { withContext(Dispatchers.IO) { api.movieCredits(movieTmdbId, apiKey).cast } }
            .onFailure { if (it is CancellationException) throw it }
            .getOrDefault(emptyList())
        movieCastCache[movieTmdbId] = result
        return result
    }

    suspend fun seriesCast(seriesTmdbId: Int): List<TmdbCastMember> {
        if (!enabled) return emptyList()
        seriesCastCache[seriesTmdbId]?.let { return it }
        val result = runCatching { withContext(Dispatchers.IO) { api.tvCredits(seriesTmdbId, apiKey).cast } }
            .onFailure { if (it is CancellationException) throw it }
            .getOrDefault(emptyList())
        seriesCastCache[seriesTmdbId] = result
        return result
    }

    suspend fun personDetails(personId: Int): TmdbPersonDetails? {
        if (!enabled) return null
        // A failed lookup is stored as null, and containsKey serves that null from the cache
        // instead of issuing another request.
        if (personDetailsCache.containsKey(personId)) return personDetailsCache[personId]
        val result = runCatching { withContext(Dispatchers.IO) { api.personDetails(personId, apiKey) } }
            .onFailure { if (it is CancellationException) throw it }.getOrNull()
        personDetailsCache[personId] = result
        return result
    }

    suspend fun combinedCredits(personId: Int): List<TmdbPersonCredit> {
        if (!enabled) return emptyList()
        combinedCreditsCache[personId]?.let { return it }
        val result = runCatching {
            // Only the cast list of the response is kept and cached.
            withContext(Dispatchers.IO) { api.personCombinedCredits(personId, apiKey).cast }
        }.onFailure { if (it is CancellationException) throw it }.getOrDefault(emptyList())
        combinedCreditsCache[personId] = result
        return result
    }

    suspend fun movieDetails(movieTmdbId: Int): TmdbMovieDetails? {
        if (!enabled) return null
        if (movieDetailsCache.containsKey(movieTmdbId)) return movieDetailsCache[movieTmdbId]
        val result = runCatching { withContext(Dispatchers.IO) { api.movieDetails(movieTmdbId, apiKey) } }
            .onFailure { if (it is CancellationException) throw it }.getOrNull()
        movieDetailsCache[movieTmdbId] = result
        return result
    }

    /** Returns the movie's original language, or `null` when TMDB is disabled, the request fails
     * or the value is blank. Not cached. */
    suspend fun movieOriginalLanguage(movieTmdbId: Int): String? {
        if (!enabled) return null
        // Bypasses movieDetailsCache entirely, so each call issues a new details request even when
        // movieDetails already stored this id.
        return runCatching { withContext(Dispatchers.IO) { api.movieDetails(movieTmdbId, apiKey) } }
            .getOrNull()
            ?.originalLanguage
            ?.takeIf { it.isNotBlank() }
    }

    /**
     * For example, "Dark [4K] (2017)" becomes "Dark": each bracketed span turns into a space, runs
     * of spaces collapse to one, and trim drops the trailing one. The pattern is lazy and accepts
     * either closing sign, so "A (B] C" also loses "(B]". An unclosed bracket is left in place.
     */
    private fun cleanPanelTitle(title: String): String {
        // Remove bracketed or parenthesized segments such as [4K] or (2024) and collapse whitespace.
        return title.replace(Regex("[\\[(].*?[\\])]"), " ").replace(Regex("\\s+"), " ").trim()
    }

    private fun exactTitleMatch(results: List<TmdbDiscoverResult>, title: String): TmdbDiscoverResult? {
        val normalized = normalizeTitleForMatch(title)
        // Returning early on a blank normalized title keeps candidates that also normalize to
        // blank from counting as a match.
        if (normalized.isBlank()) return null
        // First result with a backdrop whose title, name or original title/name normalizes to the same value.
        return results.firstOrNull { result ->
            val candidates = listOfNotNull(result.title, result.name, result.originalTitle, result.originalName)
            // A result whose title matches but that has no backdrop is skipped, so a later result
            // with a backdrop can win. Null comes back when none qualifies.
            !result.backdropPath.isNullOrBlank() && candidates.any { normalizeTitleForMatch(it) == normalized }
        }
    }

    suspend fun findSeriesByTitle(title: String): TmdbDiscoverResult? {
        if (!enabled) return null
        val cleanedTitle = cleanPanelTitle(title)
        // The key is the normalized cleaned title, so panel titles that differ only in bracketed
        // tags share one entry. A blank key returns null before any request.
        val key = normalizeTitleForMatch(cleanedTitle).ifBlank { return null }
        if (seriesByTitleCache.containsKey(key)) return seriesByTitleCache[key]
        // A failed search returns null without caching, so it is retried on the next call. A
        // successful search with no exact match stores null and is not retried.
        val results = runCatching { withContext(Dispatchers.IO) { api.searchTv(cleanedTitle, apiKey).results } }.getOrNull() ?: return null
        return exactTitleMatch(results, cleanedTitle).also { seriesByTitleCache[key] = it }
    }

    /**
     * Same flow as findSeriesByTitle, but against movie search and its own cache.
     */
    suspend fun findMovieByTitle(title: String): TmdbDiscoverResult? {
        if (!enabled) return null
        val cleanedTitle = cleanPanelTitle(title)
        val key = normalizeTitleForMatch(cleanedTitle).ifBlank { return null }
        if (movieByTitleCache.containsKey(key)) return movieByTitleCache[key]
        val results = runCatching { withContext(Dispatchers.IO) { api.searchMovie(cleanedTitle, apiKey).results } }.getOrNull() ?: return null
        return exactTitleMatch(results, cleanedTitle).also { movieByTitleCache[key] = it }
    }

    /**
     * Mirrors movieDetails, including caching a null after a failed request.
     */
    suspend fun seriesDetails(seriesTmdbId: Int): TmdbTvDetails? {
        if (!enabled) return null
        if (tvDetailsCache.containsKey(seriesTmdbId)) return tvDetailsCache[seriesTmdbId]
        val result = runCatching { withContext(Dispatchers.IO) { api.tvDetails(seriesTmdbId, apiKey) } }
            .onFailure { if (it is CancellationException) throw it }.getOrNull()
        tvDetailsCache[seriesTmdbId] = result
        return result
    }

    // ── Descoberta ────────────────────────────────────────────────────────────────

    suspend fun trendingMovies()       = cachedDiscover("trending_movies")   { api.trendingMovies(apiKey).results }
    suspend fun trendingTv()           = cachedDiscover("trending_tv")       { api.trendingTv(apiKey).results }
    suspend fun popularMovies()        = cachedDiscover("popular_movies")    { api.popularMovies(apiKey).results }
    suspend fun popularTv()            = cachedDiscover("popular_tv")        { api.popularTv(apiKey).results }
    suspend fun topRatedMovies()       = cachedDiscover("top_rated_movies")  { api.topRatedMovies(apiKey).results }
    suspend fun topRatedTv()           = cachedDiscover("top_rated_tv")      { api.topRatedTv(apiKey).results }

    /**
     * The genre id is part of the key, so discoverMoviesByGenre(28) caches under
     * "discover_movie_28" and each genre gets its own entry.
     */
    suspend fun discoverMoviesByGenre(genreId: Int) =
        cachedDiscover("discover_movie_$genreId") { api.discoverMovies(apiKey, genreId).results }

    suspend fun discoverTvByGenre(genreId: Int) =
        cachedDiscover("discover_tv_$genreId") { api.discoverTv(apiKey, genreId).results }

    suspend fun movieGenres(): List<TmdbGenre> {
        if (!enabled) return emptyList()
        movieGenresCache?.let { return it }
        return runCatching { withContext(Dispatchers.IO) { api.movieGenreList(apiKey).genres } }
            .onFailure { if (it is CancellationException) throw it }
            .getOrDefault(emptyList())
            .also { movieGenresCache = it }
    }

    suspend fun tvGenres(): List<TmdbGenre> {
        if (!enabled) return emptyList()
        tvGenresCache?.let { return it }
        return runCatching { withContext(Dispatchers.IO) { api.tvGenreList(apiKey).genres } }
            .onFailure { if (it is CancellationException) throw it }
            .getOrDefault(emptyList())
            .also { tvGenresCache = it }
    }

    /**
     * The raw query forms the key, so "Dark" and "dark " are cached separately. These entries live
     * in discoverCache, apart from the movieByTitleCache used by findMovieByTitle.
     */
    suspend fun searchMovie(query: String) =
        cachedDiscover("search_movie_$query") { api.searchMovie(query, apiKey).results }

    suspend fun searchTv(query: String) =
        cachedDiscover("search_tv_$query") { api.searchTv(query, apiKey).results }

    suspend fun movieRecommendations(movieId: Int) =
        cachedDiscover("movie_recommendations_$movieId") { api.movieRecommendations(movieId, apiKey).results }

    suspend fun tvRecommendations(seriesId: Int) =
        cachedDiscover("tv_recommendations_$seriesId") { api.tvRecommendations(seriesId, apiKey).results }

    /**
     * Shared path for every list endpoint: the key selects the discoverCache entry, and fetch runs
     * on Dispatchers.IO only on a miss.
     */
    private suspend fun cachedDiscover(
        key: String,
        fetch: suspend () -> List<TmdbDiscoverResult>
    ): List<TmdbDiscoverResult> {
        if (!enabled) return emptyList()
        // Cached lists are returned without calling fetch, including empty ones from failed
        // fetches.
        discoverCache[key]?.let { return it }
        return runCatching { withContext(Dispatchers.IO) { fetch() } }
            .onFailure { if (it is CancellationException) throw it }
            .getOrDefault(emptyList())
            .also { discoverCache[key] = it }
    }
}
