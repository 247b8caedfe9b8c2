/*
 * Builds the curated home rows by fetching TMDB lists and keeping only the titles that exist in
 * the local catalog index. The main function gathers candidate rows in two stages: six fixed lists
 * fetched concurrently, then up to three genre rows picked by the current day. It then drops short
 * rows and rows that largely repeat earlier ones. The matchMovies and matchSeries helpers turn
 * TMDB results into catalog items through normalized-title lookups.
 */
package com.telvitor.app.ui.home

import com.telvitor.app.data.repository.CatalogIndexRepository
import com.telvitor.app.data.repository.TmdbRepository
import com.telvitor.app.domain.normalizeSearchText
import com.telvitor.app.data.tmdb.TmdbDiscoverResult
import com.telvitor.app.data.tmdb.TmdbGenre
import com.telvitor.app.domain.MovieItem
import com.telvitor.app.domain.SeriesItem
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

// Curadoria baseada no TMDB: listas do TMDB cruzadas com o catálogo do usuário.

private data class GenreSpec(val tmdbName: String, val label: String)

/**
 * Upper bound on returned rows; once reached, remaining candidates are ignored even if they would
 * pass the other checks.
 */
private const val MAX_CURATED_ROWS = 6

// Limiar de qualidade: linhas com menos itens do que isto são descartadas
private const val MIN_ITEMS_PER_ROW = 6

// Sobreposicao aceitavel (fracao) com linhas ja escolhidas acima da qual a linha
// e descartada por redundancia.
private const val OVERLAP_THRESHOLD = 0.7

/**
 * The position in this list decides which day a genre appears, since it is indexed by epoch day
 * modulo its size; tmdbName must equal a genre name from movieGenres(), ignoring case, or the row
 * is silently skipped.
 */
private val MOVIE_GENRE_POOL = listOf(
    GenreSpec("Ação", "Filmes de Ação"),
    GenreSpec("Comédia", "Filmes de Comédia"),
    GenreSpec("Drama", "Filmes de Drama"),
    GenreSpec("Terror", "Filmes de Terror"),
    GenreSpec("Ficção científica", "Ficção Científica"),
    GenreSpec("Romance", "Filmes Românticos"),
    GenreSpec("Thriller", "Filmes de Suspense"),
    GenreSpec("Aventura", "Filmes de Aventura")
)

private val TV_GENRE_POOL = listOf(
    GenreSpec("Drama", "Séries de Drama"),
    GenreSpec("Comédia", "Séries de Comédia"),
    GenreSpec("Action & Adventure", "Ação e Aventura"),
    GenreSpec("Sci-Fi & Fantasy", "Séries de Ficção Científica"),
    GenreSpec("Mistério", "Suspense e Mistério"),
    GenreSpec("Crime", "Combate ao Crime")
)

/**
 * Only one of movies or series is filled per candidate; priority orders selection, with higher
 * values picked first.
 */
private data class Candidate(
    val id: String,
    val title: String,
    val movies: List<MovieItem> = emptyList(),
    val series: List<SeriesItem> = emptyList(),
    val priority: Int = 0
)

/**
 * Monta linhas curadas a partir do que está em alta/popular/melhor avaliado no TMDB,
 * cruzando com o catálogo local. Redundância entre linhas é filtrada e os gêneros
 * são rotacionados pelo dia, para a home não se repetir.
 */
suspend fun buildTmdbCuratedRows(
    catalogIndexRepository: CatalogIndexRepository,
    tmdbRepository: TmdbRepository
): List<TmdbCuratedRow> {
    // Returns before any indexing or network work, so a disabled TMDB costs nothing.
    if (!tmdbRepository.isEnabled()) return emptyList()

    // Garante que todo o catálogo (todas as abas) esteja indexado.
    catalogIndexRepository.ensureMoviesIndexed(CatalogIndexRepository.ALL_CATEGORY_ID)
    // Both indexes are prepared before matching, because matchMovies and matchSeries look titles
    // up through catalogIndexRepository.
    catalogIndexRepository.ensureSeriesIndexed(CatalogIndexRepository.ALL_CATEGORY_ID)

    val candidates = mutableListOf<Candidate>()

    // All six requests start at once, but results are awaited in a fixed order, so the candidate
    // list order never depends on which request finishes first. Under coroutineScope, a failure in
    // any request cancels the others and propagates out of buildTmdbCuratedRows.
    coroutineScope {
        val trendingMovies = async { tmdbRepository.trendingMovies() }
        val trendingTv = async { tmdbRepository.trendingTv() }
        val popularMovies = async { tmdbRepository.popularMovies() }
        val popularTv = async { tmdbRepository.popularTv() }
        val topRatedMovies = async { tmdbRepository.topRatedMovies() }
        val topRatedTv = async { tmdbRepository.topRatedTv() }

        candidates += Candidate(
            id = TMDB_EM_ALTA_ROW_ID,
            title = "Filmes em Alta",
            movies = trendingMovies.await().matchMovies(catalogIndexRepository),
            priority = 4
        )
        candidates += Candidate(
            id = "tmdb_trending_tv",
            title = "Séries em Alta",
            series = trendingTv.await().matchSeries(catalogIndexRepository),
            priority = 4
        )
        candidates += Candidate(
            id = "tmdb_popular_movies",
            title = "Filmes Populares",
            movies = popularMovies.await().matchMovies(catalogIndexRepository),
            priority = 3
        )
        candidates += Candidate(
            id = "tmdb_popular_tv",
            title = "Séries Populares",
            series = popularTv.await().matchSeries(catalogIndexRepository),
            priority = 3
        )
        candidates += Candidate(
            id = "tmdb_top_rated_movies",
            title = "Melhores Filmes",
            movies = topRatedMovies.await().matchMovies(catalogIndexRepository),
            priority = 2
        )
        candidates += Candidate(
            id = "tmdb_top_rated_tv",
            title = "Melhores Séries",
            series = topRatedTv.await().matchSeries(catalogIndexRepository),
            priority = 2
        )
    }

    // Gêneros rotacionados pelo dia: 2 filmes + 1 série.
    val epochDay = (System.currentTimeMillis() / 86_400_000L).toInt()
    // Example: epochDay 20000 gives movie indexes 0 and 1 (Ação, Comédia) and TV index 2 (Action &
    // Adventure). Consecutive offsets always yield two distinct movie genres because the pool has
    // more than one entry.
    val movieTargets = List(2) { offset ->
        MOVIE_GENRE_POOL[(epochDay + offset).mod(MOVIE_GENRE_POOL.size)]
    }
    val tvTarget = TV_GENRE_POOL[epochDay.mod(TV_GENRE_POOL.size)]

    // Genre lists are fetched one after the other, after the fixed lists are complete.
    val movieGenres = tmdbRepository.movieGenres()
    val tvGenres = tmdbRepository.tvGenres()

    // Nothing inside this block uses async, so the discover calls run sequentially.
    coroutineScope {
        movieTargets.forEach { spec ->
            movieGenres.firstOrNull { it.name.equals(spec.tmdbName, ignoreCase = true) }?.let { genre ->
                candidates += Candidate(
                    id = "tmdb_genre_movie_${genre.id}",
                    title = spec.label,
                    movies = tmdbRepository.discoverMoviesByGenre(genre.id)
                        .matchMovies(catalogIndexRepository),
                    priority = 1
                )
            }
        }

        // With no TV genre whose name matches tvTarget, no TV genre row is added that day.
        tvGenres.firstOrNull { it.name.equals(tvTarget.tmdbName, ignoreCase = true) }?.let { genre ->
            candidates += Candidate(
                id = "tmdb_genre_tv_${genre.id}",
                title = tvTarget.label,
                series = tmdbRepository.discoverTvByGenre(genre.id)
                    .matchSeries(catalogIndexRepository),
                priority = 1
            )
        }
    }

    // Anti-redundancia entre linhas. Linha com poucos itens e dropada;
    // linha cuja sobreposicao com linhas ja escolhidas atinge OVERLAP_THRESHOLD e dropada.
    val usedMovieIds = mutableSetOf<Int>()
    val usedSeriesIds = mutableSetOf<Int>()
    val selected = mutableListOf<Candidate>()
    candidates
        .filter {
            // A row survives if either list reaches the minimum; for example, five matched movies
            // drop the row.
            it.movies.size >= MIN_ITEMS_PER_ROW ||
                it.series.size >= MIN_ITEMS_PER_ROW
        }
        .sortedByDescending { it.priority }
        .forEach { candidate ->
            if (selected.size >= MAX_CURATED_ROWS) return@forEach
            // The row type is decided by which list is non-empty, and movie and series ids are
            // tracked in separate sets, so a movie never counts against a series row.
            val isMovie = candidate.movies.isNotEmpty()
            val ids = if (isMovie) candidate.movies.map { it.id }.toSet()
            else candidate.series.map { it.id }.toSet()
            val used = if (isMovie) usedMovieIds else usedSeriesIds
            // The divisor is non-zero for the candidates built above, since the one filled list
            // passed the size filter. Example: with 10 ids and 7 already used, overlap is 0.7 and
            // the row is dropped; with 6 used it is 0.6 and kept.
            val overlap = ids.count { it in used }.toDouble() / ids.size.toDouble()
            if (overlap >= OVERLAP_THRESHOLD) return@forEach
            selected += candidate
            // used refers to the actual set, so later candidates see these ids.
            used += ids
        }

    // Candidates keep their selection order; sortedByDescending is stable, so rows with equal
    // priority keep their insertion order.
    return selected.map { c ->
        if (c.movies.isNotEmpty()) TmdbCuratedRow.Movies(id = c.id, title = c.title, items = c.movies)
        else TmdbCuratedRow.Series(id = c.id, title = c.title, items = c.series)
    }
}

/** Resultados do TMDB → subconjunto que existe no catálogo do usuário. */
private suspend fun List<TmdbDiscoverResult>.matchMovies(
    catalogIndexRepository: CatalogIndexRepository
): List<MovieItem> {
    // Results without displayTitle are skipped. Duplicate keys are removed before the query, and
    // an empty key list returns early without calling the repository.
    val keys = mapNotNull { it.displayTitle?.let(::normalizeSearchText) }.distinct()
    if (keys.isEmpty()) return emptyList()
    // distinctBy keeps the first item for each id, so an item reached through several titles
    // appears once.
    return catalogIndexRepository.findMoviesByNormalizedTitles(keys).distinctBy { it.id }
}

/**
 * Mirrors matchMovies, but queries series.
 */
private suspend fun List<TmdbDiscoverResult>.matchSeries(
    catalogIndexRepository: CatalogIndexRepository
): List<SeriesItem> {
    val keys = mapNotNull { it.displayTitle?.let(::normalizeSearchText) }.distinct()
    if (keys.isEmpty()) return emptyList()
    return catalogIndexRepository.findSeriesByNormalizedTitles(keys).distinctBy { it.id }
}
