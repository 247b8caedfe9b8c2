/*
 * Builds a client for a catalog server's player_api.php endpoints and maps its raw movie, series,
 * category and episode records into the app's domain types. Every public fetch runs on
 * Dispatchers.IO and returns a CatalogResult instead of throwing: HTTP, timeout, name-resolution,
 * network and any other exception are each turned into an Error with a user-facing message, and
 * only HTTP failures carry an httpCode. The category-list and all-series fetches go through
 * retryOnTransientError, which retries only errors without a code or with a 5xx code. The
 * by-category fetches first consult a per-instance cache of blocked category ids, filled from the
 * matching category list on first use. Streaming URLs for movies and episodes are built from the
 * base address plus the URL-encoded credentials computed at construction.
 */
package com.telvitor.app.data.catalog

import com.telvitor.app.core.network.RelayFallbackInterceptor
import com.telvitor.app.core.network.ResilientDns
import com.telvitor.app.core.network.SharedHttpResources
import com.telvitor.app.domain.EpisodeItem
import com.telvitor.app.domain.MovieCategory
import com.telvitor.app.domain.MovieDetails
import com.telvitor.app.domain.MovieItem
import com.telvitor.app.domain.SeriesDetails
import com.telvitor.app.domain.SeriesExtraDetails
import com.telvitor.app.domain.SeriesItem
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Acesso ao catálogo usando **dns + chaves no cliente**, seguindo a API Xtream (player_api.php).
 * As credenciais vão na URL dos endpoints de lista (só `username` e `password`) e também nas
 * URLs de streaming de filmes e episódios.
 */
class CatalogDataSource(
    private val dns: String,
    private val username: String,
    private val password: String,
) {
    /** Cache por instância para não refazer get_series_categories a cada filtro de categoria. */
    @Volatile
    private var cachedBlockedSeriesCategoryIds: Set<String>? = null

    /**
     * Same caching rule as the series set above, for VOD categories: null means not fetched yet,
     * and a set stored after a successful fetch is returned for the rest of this instance's life;
     * a failed fetch stores nothing.
     */
    @Volatile
    private var cachedBlockedMovieCategoryIds: Set<String>? = null

    /**
     * Built on first use of api, so constructing a CatalogDataSource does no network setup. The
     * dispatcher and connection pool come from SharedHttpResources, so clients built by separate
     * instances use the same objects for dispatching and pooling.
     */
    private val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .dispatcher(SharedHttpResources.dispatcher)
            .connectionPool(SharedHttpResources.connectionPool)
            .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .dns(ResilientDns)
            .addInterceptor(RelayFallbackInterceptor())
            .build()
    }

    internal val api: XtreamApi by lazy {
        // Retrofit requires a base URL ending in a slash, hence the appended '/'. A malformed dns
        // makes this builder throw on first access, and that exception reaches the callers'
        // generic Exception branch.
        Retrofit.Builder()
            .baseUrl("$dns/")
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(XtreamApi::class.java)
    }

    /** Credenciais já escapadas pra carimbar direto em URLs de streaming. */
    private val encodedUser = URLEncoder.encode(username, "UTF-8").replace("+", "%20")
    /**
     * Both values are computed once, when the object is built, with form encoding: a space becomes
     * %20 and a '/' becomes %2F, so neither credential can add path segments to a stream URL.
     */
    private val encodedPass = URLEncoder.encode(password, "UTF-8").replace("+", "%20")

    /**
     * Carimba user/pass na URL base só para os endpoints de lista, sem query repetida.
     * Streaming de filme/série continua carimbando a mesma dupla na URL do stream.
     */
    internal fun playerApiUrl(): String =
        dns.trimEnd('/') + "/player_api.php" +
            "?username=$encodedUser&password=$encodedPass"

    /**
     * Repete a chamada em erros sem código HTTP (falhas de rede) ou HTTP 5xx.
     * Outros códigos HTTP (4xx) não — backoff não ajuda.
     */
    private suspend fun <T> retryOnTransientError(
        maxAttempts: Int = 3,
        backoffMs: Long = 1500,
        block: suspend () -> CatalogResult<T>,
    ): CatalogResult<T> {
        // With the default of 3, this loop runs the block twice and the final call below is the
        // third. A success or a 4xx error returns at once; a transient error waits backoffMs and
        // retries, so the worst case waits 2 × 1500 ms before the last try. If maxAttempts is 1 or
        // less, the loop runs zero times and the block is called exactly once.
        repeat(maxAttempts - 1) {
            val result = block()
            if (result is CatalogResult.Error) {
                val code = result.httpCode
                // A null code comes from every catch branch except HttpException in the blocks
                // below, so timeouts, resolution failures, I/O errors and even unexpected
                // exceptions are all retried.
                if (code == null || code in 500..599) {
                    delay(backoffMs)
                    // Only ends this lap of repeat; the loop continues with the next attempt,
                    // while the returns below leave the whole function.
                    return@repeat
                }
                return result
            }
            return result
        }
        // Última tentativa (sem delay após ela).
        return block()
    }

    internal suspend fun blockedSeriesCategoryIds(): Set<String> {
        cachedBlockedSeriesCategoryIds?.let { return it }
        val ids = try {
            // Keeps ids whose category name matches isBlockedCategoryName; a null name is tested
            // as empty text and never matches, and blank or null ids are dropped.
            api.getSeriesCategories(playerApiUrl())
                .filter { (it.categoryName ?: "").isBlockedCategoryName() }
                .mapNotNull { it.categoryId?.takeIf(String::isNotBlank) }
                .toSet()
        } catch (_: Exception) {
            // Any failure, including HTTP errors, yields an empty set that is not cached, so the
            // next call fetches the category list again.
            return emptySet()
        }
        cachedBlockedSeriesCategoryIds = ids
        return ids
    }

    /**
     * Movie counterpart of blockedSeriesCategoryIds, used by fetchMoviesByCategory and
     * FetchAllMoviesBlock; fetchMovies with a categoryId does not consult it.
     */
    internal suspend fun blockedMovieCategoryIds(): Set<String> {
        cachedBlockedMovieCategoryIds?.let { return it }
        val ids = try {
            api.getVodCategories(playerApiUrl())
                .filter { (it.categoryName ?: "").isBlockedCategoryName() }
                .mapNotNull { it.categoryId?.takeIf(String::isNotBlank) }
                .toSet()
        } catch (_: Exception) {
            return emptySet()
        }
        cachedBlockedMovieCategoryIds = ids
        return ids
    }

    /**
     * Case-insensitive substring test: the name is lowered once and checked for either of the two
     * fragments, so any name that contains one anywhere is blocked.
     */
    internal fun String.isBlockedCategoryName(): Boolean {
        val lower = lowercase()
        return "adulto" in lower || "xxx" in lower
    }

    /** Converte um registro cru do provedor no modelo tipado usado pela UI. */
    internal fun XtreamVodStream.toMovieItem(): MovieItem {
        // A null or blank containerExtension falls back to DEFAULT_EXTENSION. Example: a stream
        // with id 42 and no extension, with base "B/", becomes
        // "B/movie/{encodedUser}/{encodedPass}/42.mp4"; trimEnd strips any trailing slashes so the
        // join never doubles one.
        val ext = containerExtension?.takeIf { it.isNotBlank() } ?: DEFAULT_EXTENSION
        // Unparseable added or rating text becomes 0L and null; a rating of 0.0 or below is also
        // treated as absent.
        return MovieItem(
            id = streamId,
            title = name ?: "Sem título",
            posterUrl = streamIcon?.takeIf { it.isNotBlank() },
            // Padrão Xtream: .../movie/{user}/{pass}/{id}.{ext}
            playableUrl = dns.trimEnd('/') + "/movie/$encodedUser/$encodedPass/$streamId.$ext",
            categoryId = categoryId?.takeIf { it.isNotBlank() },
            addedAt = added?.toLongOrNull() ?: 0L,
            rating = rating?.toDoubleOrNull()?.takeIf { it > 0.0 },
        )
    }

    /**
     * Busca os filmes (action=get_vod_streams), opcionalmente de uma categoria, e devolve os
     * primeiros [limit] já mapeados.
     */
    suspend fun fetchMovies(
        categoryId: String? = null,
        limit: Int = 200,
    ): CatalogResult<List<MovieItem>> = withContext(Dispatchers.IO) {
        try {
            // The whole list is downloaded and only then truncated, so limit does not reduce
            // transfer size. limit 0 gives an empty success; a negative limit makes take throw,
            // which lands in the generic Exception branch.
            val raw = api.getVodStreams(playerApiUrl(), categoryId = categoryId).take(limit)
            CatalogResult.Success(raw.map { it.toMovieItem() })
        } catch (http: HttpException) {
            // Only this branch sets httpCode; callers that retry or branch on status rely on it
            // being null everywhere else.
            CatalogResult.Error(httpErrorMessage(http.code()), httpCode = http.code())
        } catch (timeout: java.net.SocketTimeoutException) {
            // SocketTimeoutException and UnknownHostException are both IOExceptions, so they must
            // be caught before the general IOException branch or their specific messages would
            // never be used.
            CatalogResult.Error("A fonte demorou demais para responder (timeout).")
        } catch (_: java.net.UnknownHostException) {
            CatalogResult.Error("Não foi possível resolver o endereço da fonte.")
        } catch (io: java.io.IOException) {
            CatalogResult.Error("Falha de rede ao falar com a fonte de conteúdo.")
        } catch (unexpected: Exception) {
            CatalogResult.Error("Erro inesperado ao carregar o catálogo.")
        }
    }

    /**
     * Filmes de uma categoria específica (action=get_vod_streams &category_id=N).
     * Devolve a lista completa daquela categoria, já mapeada para [MovieItem]; categorias
     * bloqueadas devolvem lista vazia.
     */
    suspend fun fetchMoviesByCategory(categoryId: String): CatalogResult<List<MovieItem>> =
        withContext(Dispatchers.IO) {
            try {
                // The blocked-set lookup sits inside the try, but it never throws on network
                // failure because it returns an empty set; the first call may still cost one extra
                // request for the category list.
                if (categoryId in blockedMovieCategoryIds()) {
                    return@withContext CatalogResult.Success(emptyList())
                }
                // No limit here: the full category list is mapped. Unlike fetchCategories, this
                // path has no retry wrapper, so a single transient failure is returned to the
                // caller.
                val raw = api.getVodStreams(playerApiUrl(), categoryId = categoryId)
                CatalogResult.Success(raw.map { it.toMovieItem() })
            } catch (http: HttpException) {
                CatalogResult.Error(httpErrorMessage(http.code()), httpCode = http.code())
            } catch (timeout: java.net.SocketTimeoutException) {
                CatalogResult.Error("A fonte demorou demais para responder (timeout).")
            } catch (_: java.net.UnknownHostException) {
                CatalogResult.Error("Não foi possível resolver o endereço da fonte.")
            } catch (io: java.io.IOException) {
                CatalogResult.Error("Falha de rede ao falar com a fonte de conteúdo.")
            } catch (unexpected: Exception) {
                CatalogResult.Error("Erro inesperado ao carregar esta categoria.")
            }
        }

    /**
     * Lista as categorias de VOD (action=get_vod_categories), mapeadas do cru pro domínio.
     */
    suspend fun fetchCategories(): CatalogResult<List<MovieCategory>> = withContext(Dispatchers.IO) {
        // The try/catch is inside the retried block, so every attempt converts its own exceptions
        // into an Error that the retry helper can inspect by httpCode.
        retryOnTransientError { FetchCategoriesBlock(this@CatalogDataSource)() }
    }

    /** Filmes da conta (action=get_vod_streams sem category_id), sem os de categorias bloqueadas. */
    suspend fun fetchAllMovies(): CatalogResult<List<MovieItem>> = withContext(Dispatchers.IO) {
        retryOnTransientError { FetchAllMoviesBlock(this@CatalogDataSource)() }
    }

    /** Rótulo de duração ("1h05" ou "45min"); sem segundos válidos, usa o texto do provedor. */
    private fun formatDurationLabel(durationSecs: Int?, duration: String?): String? {
        // Example: 3900 seconds gives h = 1 and m = 5, so "1h05"; 2700 gives h = 0 and m = 45, so
        // "45min". Values under 60 give "0min", since seconds are discarded.
        if (durationSecs != null && durationSecs > 0) {
            val h = durationSecs / 3600
            val m = (durationSecs % 3600) / 60
            return if (h > 0) "${h}h${m.toString().padStart(2, '0')}" else "${m}min"
        }
        // The provider's own text is used only when it is non-blank and not the all-zero clock
        // string; otherwise there is no label.
        if (!duration.isNullOrBlank() && duration != "00:00:00") return duration
        return null
    }

    /**
     * Busca os detalhes ricos de um filme (action=get_vod_info&vod_id=N). Devolve a capa de fundo
     * (backdrop), a sinopse e a duração, entre outros.
     */
    suspend fun fetchMovieDetails(vodId: Int): CatalogResult<MovieDetails> = withContext(Dispatchers.IO) {
        try {
            // A response without info still succeeds, with every field null or empty, because each
            // access below is null-safe.
            val info = api.getVodInfo(playerApiUrl(), vodId = vodId).info
            CatalogResult.Success(
                MovieDetails(
                    backdropUrl = info?.backdropPath?.firstOrNull { it.isNotBlank() },
                    plot = info?.plot?.takeIf { it.isNotBlank() },
                    genre = info?.genre?.takeIf { it.isNotBlank() },
                    year = info?.releaseDate?.takeIf { it.length >= 4 }?.take(4),
                    durationLabel = formatDurationLabel(info?.durationSecs?.toIntOrNull(), info?.duration),
                    rating = info?.rating?.toDoubleOrNull()?.takeIf { it > 0.0 },
                    country = info?.country?.takeIf { it.isNotBlank() },
                    castNames = info?.actors?.takeIf { it.isNotBlank() }
                        ?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }
                        ?: emptyList(),
                    director = info?.director?.takeIf { it.isNotBlank() },
                    ageRating = info?.mpaaRating?.takeIf { it.isNotBlank() },
                    trailerYoutubeId = info?.youtubeTrailer?.takeIf { it.isNotBlank() },
                    tmdbId = info?.tmdbId?.toIntOrNull(),
                ),
            )
        } catch (http: HttpException) {
            CatalogResult.Error(httpErrorMessage(http.code()), httpCode = http.code())
        } catch (timeout: java.net.SocketTimeoutException) {
            CatalogResult.Error("A fonte demorou demais para responder (timeout).")
        } catch (_: java.net.UnknownHostException) {
            CatalogResult.Error("Não foi possível resolver o endereço da fonte.")
        } catch (io: java.io.IOException) {
            CatalogResult.Error("Falha de rede ao falar com a fonte de conteúdo.")
        } catch (unexpected: Exception) {
            CatalogResult.Error("Erro inesperado ao carregar detalhes do título.")
        }
    }

    /**
     * Resolve um filme por id do provedor usando `get_vod_info`.
     */
    suspend fun fetchMovieById(vodId: Int): CatalogResult<MovieItem> = withContext(Dispatchers.IO) {
        try {
            // Uses the same get_vod_info call as fetchMovieDetails but reads both movieData and
            // info, so one request yields a full MovieItem.
            val envelope = api.getVodInfo(playerApiUrl(), vodId = vodId)
            val movieData = envelope.movieData
            val info = envelope.info
            val ext = movieData?.containerExtension?.takeIf { it.isNotBlank() } ?: DEFAULT_EXTENSION
            // streamId and the stream URL use the requested vodId, not any id in the response, and
            // addedAt is always 0L on this path.
            CatalogResult.Success(
                MovieItem(
                    id = vodId,
                    title = movieData?.name?.trim()?.takeIf { it.isNotBlank() } ?: "Sem título",
                    posterUrl = info?.movieImage?.takeIf { it.isNotBlank() },
                    playableUrl = dns.trimEnd('/') + "/movie/$encodedUser/$encodedPass/$vodId.$ext",
                    categoryId = movieData?.categoryId?.takeIf { it.isNotBlank() },
                    addedAt = 0L,
                    rating = info?.rating?.toDoubleOrNull()?.takeIf { it > 0.0 },
                    genre = info?.genre?.takeIf { it.isNotBlank() },
                    country = info?.country?.takeIf { it.isNotBlank() },
                    year = info?.releaseDate?.takeIf { it.length >= 4 }?.take(4),
                ),
            )
        } catch (http: HttpException) {
            CatalogResult.Error(httpErrorMessage(http.code()), httpCode = http.code())
        } catch (timeout: java.net.SocketTimeoutException) {
            CatalogResult.Error("A fonte demorou demais para responder (timeout).")
        } catch (_: java.net.UnknownHostException) {
            CatalogResult.Error("Não foi possível resolver o endereço da fonte.")
        } catch (io: java.io.IOException) {
            CatalogResult.Error("Falha de rede ao falar com a fonte de conteúdo.")
        } catch (unexpected: Exception) {
            CatalogResult.Error("Erro inesperado ao resolver este título.")
        }
    }

    /**
     * Unlike toMovieItem, no stream URL is built here; series URLs exist only per episode in
     * toEpisodeItem. lastModified plays the role of the added time, with 0L when absent or
     * non-numeric.
     */
    internal fun XtreamSeriesItem.toSeriesItem(): SeriesItem =
        SeriesItem(
            id = seriesId,
            title = name?.trim()?.takeIf { it.isNotBlank() } ?: "Sem título",
            posterUrl = cover?.takeIf { it.isNotBlank() },
            backdropUrl = backdropPath?.firstOrNull { it.isNotBlank() },
            categoryId = categoryId?.takeIf { it.isNotBlank() },
            addedAt = lastModified?.toLongOrNull() ?: 0L,
            genre = genre?.takeIf { it.isNotBlank() },
            year = releaseDate?.takeIf { it.length >= 4 }?.take(4),
            rating = rating?.toDoubleOrNull()?.takeIf { it > 0.0 },
        )

    /**
     * Resolve uma série por id (action=get_series_info → `info`).
     */
    suspend fun fetchSeriesById(seriesId: Int): CatalogResult<SeriesItem> = withContext(Dispatchers.IO) {
        try {
            // Only the info part of the envelope is read here; episodes are ignored, which is what
            // separates this from fetchSeriesDetails.
            val info = api.getSeriesInfo(playerApiUrl(), seriesId = seriesId).info
            // seriesId comes from the argument, and addedAt is always 0L, since the mapping reads
            // no time field from info.
            CatalogResult.Success(
                SeriesItem(
                    id = seriesId,
                    title = info?.name?.trim()?.takeIf { it.isNotBlank() } ?: "Sem título",
                    posterUrl = info?.cover?.takeIf { it.isNotBlank() },
                    backdropUrl = info?.backdropPath?.firstOrNull { it.isNotBlank() },
                    categoryId = info?.categoryId?.takeIf { it.isNotBlank() },
                    addedAt = 0L,
                    genre = info?.genre?.takeIf { it.isNotBlank() },
                    year = info?.releaseDate?.takeIf { it.length >= 4 }?.take(4),
                    rating = info?.rating?.toDoubleOrNull()?.takeIf { it > 0.0 },
                ),
            )
        } catch (http: HttpException) {
            CatalogResult.Error(httpErrorMessage(http.code()), httpCode = http.code())
        } catch (timeout: java.net.SocketTimeoutException) {
            CatalogResult.Error("A fonte demorou demais para responder (timeout).")
        } catch (_: java.net.UnknownHostException) {
            CatalogResult.Error("Não foi possível resolver o endereço da fonte.")
        } catch (io: java.io.IOException) {
            CatalogResult.Error("Falha de rede ao falar com a fonte de conteúdo.")
        } catch (unexpected: Exception) {
            CatalogResult.Error("Erro inesperado ao resolver esta série.")
        }
    }

    /**
     * Busca **todas** as séries de uma vez (action=get_series, sem category_id) e mapeia pro
     * domínio ([SeriesItem]).
     */
    suspend fun fetchAllSeries(): CatalogResult<List<SeriesItem>> = withContext(Dispatchers.IO) {
        // Runs under the same retry policy as the category lists, so a slow or 5xx response to
        // this large request can be repeated up to three times in total.
        retryOnTransientError { FetchAllSeriesBlock(this@CatalogDataSource)() }
    }

    /** Lista as categorias de séries (action=get_series_categories), mapeadas do cru pro domínio. */
    suspend fun fetchSeriesCategories(): CatalogResult<List<MovieCategory>> = withContext(Dispatchers.IO) {
        // Same shape as fetchCategories but against the series category endpoint; the blocked-id
        // cache is not consulted, so blocked categories still appear in this list.
        retryOnTransientError {
            try {
                val raw = api.getSeriesCategories(playerApiUrl())
                CatalogResult.Success(
                    raw.filter { !it.categoryId.isNullOrBlank() && !it.categoryName.isNullOrBlank() }
                        .map {
                            MovieCategory(
                                id = it.categoryId.orEmpty(),
                                name = it.categoryName.orEmpty(),
                            )
                        },
                )
            } catch (http: HttpException) {
                CatalogResult.Error(httpErrorMessage(http.code()), httpCode = http.code())
            } catch (timeout: java.net.SocketTimeoutException) {
                CatalogResult.Error("A fonte demorou demais para responder (timeout).")
            } catch (_: java.net.UnknownHostException) {
                CatalogResult.Error("Não foi possível resolver o endereço da fonte.")
            } catch (io: java.io.IOException) {
                CatalogResult.Error("Falha de rede ao falar com a fonte de conteúdo.")
            } catch (unexpected: Exception) {
                CatalogResult.Error("Erro inesperado ao carregar categorias de séries.")
            }
        }
    }

    /**
     * Séries de uma categoria específica (action=get_series&category_id=N), já mapeadas pro domínio.
     * Categorias bloqueadas devolvem lista vazia.
     */
    suspend fun fetchSeriesByCategory(categoryId: String): CatalogResult<List<SeriesItem>> =
        withContext(Dispatchers.IO) {
            try {
                // Consulting the blocked set first means a blocked category never triggers the
                // get_series request; callers see an empty success, indistinguishable from a
                // category with no series.
                if (categoryId in blockedSeriesCategoryIds()) {
                    return@withContext CatalogResult.Success(emptyList())
                }
                // Single attempt with no retry, and the same positive-id filter as fetchAllSeries.
                val raw = api.getSeries(playerApiUrl(), categoryId = categoryId)
                CatalogResult.Success(
                    raw.filter { it.seriesId > 0 }
                        .map { it.toSeriesItem() },
                )
            } catch (http: HttpException) {
                CatalogResult.Error(httpErrorMessage(http.code()), httpCode = http.code())
            } catch (timeout: java.net.SocketTimeoutException) {
                CatalogResult.Error("A fonte demorou demais para responder (timeout).")
            } catch (_: java.net.UnknownHostException) {
                CatalogResult.Error("Não foi possível resolver o endereço da fonte.")
            } catch (io: java.io.IOException) {
                CatalogResult.Error("Falha de rede ao falar com a fonte de conteúdo.")
            } catch (unexpected: Exception) {
                CatalogResult.Error("Erro inesperado ao carregar esta categoria de séries.")
            }
        }

    /**
     * Detalhes de uma série (action=get_series_info&series_id=N) **com todos os episódios já
     * montados por temporada**. Já vem mapeado pro domínio ([SeriesDetails]) com URLs de streaming.
     * Salta episódios malformados (sem id) para não quebrar o detalhes inteiro.
     */
    suspend fun fetchSeriesDetails(seriesId: Int): CatalogResult<SeriesDetails> = withContext(Dispatchers.IO) {
        try {
            val envelope = api.getSeriesInfo(playerApiUrl(), seriesId = seriesId)
            val info = envelope.info
            // A null episodes map is treated as empty, so a series with no episode data still
            // succeeds, with an empty episodesBySeason.
            val episodesMap = envelope.episodes.orEmpty()
            // Season keys are strings in the response; a key that does not parse as an Int drops
            // that whole season. Keys such as "01" and "1" both parse to 1, and toMap keeps the
            // later one.
            val episodesBySeason = episodesMap.mapNotNull { (seasonKey, list) ->
                val season = seasonKey.toIntOrNull() ?: return@mapNotNull null
                // Malformed episodes are skipped one by one, so a season may map to an empty list
                // while still keeping its key.
                season to list.mapNotNull { it.toEpisodeItem(seriesId) }
            }.toMap()
            // Series fields are mapped here rather than through toSeriesItem because info is a
            // different raw type; the name, unlike in fetchSeriesById, is not trimmed.
            CatalogResult.Success(
                SeriesDetails(
                    series = SeriesItem(
                        id = seriesId,
                        title = info?.name?.takeIf { it.isNotBlank() } ?: "Sem título",
                        posterUrl = info?.cover?.takeIf { it.isNotBlank() },
                        backdropUrl = info?.backdropPath?.firstOrNull { it.isNotBlank() },
                        categoryId = info?.categoryId?.takeIf { it.isNotBlank() },
                        addedAt = 0L,
                        genre = info?.genre?.takeIf { it.isNotBlank() },
                        year = info?.releaseDate?.takeIf { it.length >= 4 }?.take(4),
                        rating = info?.rating?.toDoubleOrNull()?.takeIf { it > 0.0 },
                    ),
                    episodesBySeason = episodesBySeason,
                    extra = SeriesExtraDetails(
                        plot = info?.plot?.takeIf { it.isNotBlank() },
                        genre = info?.genre?.takeIf { it.isNotBlank() },
                        year = info?.releaseDate?.takeIf { it.length >= 4 }?.take(4),
                        rating = info?.rating?.toDoubleOrNull()?.takeIf { it > 0.0 },
                        castNames = info?.cast?.takeIf { it.isNotBlank() }
                            ?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }
                            ?: emptyList(),
                        director = info?.director?.takeIf { it.isNotBlank() },
                        episodeRunTimeLabel = info?.episodeRunTime?.toIntOrNull()
                            ?.takeIf { it > 0 }?.let { "${it}min" },
                        tmdbId = info?.tmdbId?.toIntOrNull(),
                        trailerYoutubeId = info?.youtubeTrailer?.takeIf { it.isNotBlank() },
                    ),
                ),
            )
        } catch (http: HttpException) {
            CatalogResult.Error(httpErrorMessage(http.code()), httpCode = http.code())
        } catch (timeout: java.net.SocketTimeoutException) {
            CatalogResult.Error("A fonte demorou demais para responder (timeout).")
        } catch (_: java.net.UnknownHostException) {
            CatalogResult.Error("Não foi possível resolver o endereço da fonte.")
        } catch (io: java.io.IOException) {
            CatalogResult.Error("Falha de rede ao falar com a fonte de conteúdo.")
        } catch (unexpected: Exception) {
            CatalogResult.Error("Erro inesperado ao carregar os episódios desta série.")
        }
    }

    /**
     * Mapeia um episódio cru para o modelo de domínio, carimbando a URL de streaming da temporada.
     * Devolve `null` se o episódio for malformado (falta `id` ou não é numérico). O `id` vem como
     * String no JSON, e esse mesmo valor é reaproveitado como `episodeId` na URL Xtream de série.
     */
    private fun XtreamEpisode.toEpisodeItem(seriesId: Int): EpisodeItem? {
        // Both a null id and a non-numeric id make the episode null, which the mapNotNull in
        // fetchSeriesDetails then drops.
        val episodeIdInt = id?.toIntOrNull() ?: return null
        // Same extension fallback as for movies. Example: id "123" with no extension gives
        // ".../series/{encodedUser}/{encodedPass}/123.mp4".
        val ext = containerExtension?.takeIf { it.isNotBlank() } ?: DEFAULT_EXTENSION
        // season and episodeNum are copied without checks, and the fallback title uses episodeNum,
        // so an episode 3 with a blank title becomes "Episódio 3".
        return EpisodeItem(
            id = episodeIdInt,
            seriesId = seriesId,
            seasonNumber = season,
            episodeNumber = episodeNum,
            title = title?.takeIf { it.isNotBlank() } ?: "Episódio ${episodeNum}",
            // Padrão Xtream: .../series/{user}/{pass}/{id}.{ext}
            playableUrl = dns.trimEnd('/') + "/series/$encodedUser/$encodedPass/$episodeIdInt.$ext",
            durationSecs = info?.durationSecs?.toIntOrNull(),
            stillImageUrl = info?.stillImage?.takeIf { it.isNotBlank() },
            plot = info?.plot?.takeIf { it.isNotBlank() },
            airDate = info?.releaseDate?.takeIf { it.isNotBlank() },
            rating = info?.rating?.toDoubleOrNull()?.takeIf { it > 0.0 },
        )
    }

    /** Traduz statuses comuns do provedor em mensagens amigáveis para a tela. */
    internal fun httpErrorMessage(code: Int): String = when (code) {
        // Only 401, 403 and 404 get specific texts; every other code, including 5xx, falls to the
        // generic message, which embeds the number.
        401 -> "Acesso negado pela fonte (401) - credenciais inválidas ou expiradas."
        403 -> "Fonte recusou o acesso (403)."
        404 -> "Recurso não encontrado na fonte (404)."
        else -> "A fonte respondeu com erro HTTP $code."
    }

    /**
     * DEFAULT_EXTENSION is shared by the movie, movie-by-id and episode URL builders; the two
     * timeouts apply to every request this instance's client makes, in seconds, with 10 for
     * connecting and 20 between reads.
     */
    private companion object {
        const val DEFAULT_EXTENSION = "mp4"
        const val CONNECT_TIMEOUT_SECONDS = 10L
        const val READ_TIMEOUT_SECONDS = 20L
    }
}
