/*
 * Pure helpers that turn movie data into display pieces for the details screen: a shortened plot,
 * genre chips, a bullet-joined metadata line, a localized rating, similar movies and cast entries.
 * None share state, so they can be called in any order.
 */
package com.telvitor.app.ui.movies

import com.telvitor.app.data.tmdb.TmdbCastMember
import com.telvitor.app.data.tmdb.TmdbImageUrls
import com.telvitor.app.domain.MovieItem
import java.util.Locale
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telvitor.app.data.catalog.CatalogResult
import com.telvitor.app.data.repository.CatalogFilter
import com.telvitor.app.data.repository.CatalogIndexRepository
import com.telvitor.app.data.repository.CatalogRepository
import com.telvitor.app.data.repository.FavoriteRepository
import com.telvitor.app.data.repository.RatingRepository
import com.telvitor.app.data.repository.TmdbRepository
import com.telvitor.app.domain.FavoriteContentType
import com.telvitor.app.domain.MovieDetails
import com.telvitor.app.ui.moment.CandidatePoolBuilder
import com.telvitor.app.ui.moment.GenreTaxonomy
import com.telvitor.app.ui.moment.MomentCandidate
import com.telvitor.app.ui.moment.MomentContentType
import com.telvitor.app.ui.moment.ProfileTaste
import com.telvitor.app.ui.moment.SimilarityRanker
import com.telvitor.app.ui.moment.SimilarityTarget
import com.telvitor.app.ui.moment.TasteLoader
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

private const val DESCRIPTION_TRUNCATE_CHARS = 220
private const val MAX_GENRE_CHIPS = 6
private const val MAX_SIMILAR_MOVIES = 20

// Cuts at the last space before the limit; the flag tells whether the text was shortened.
fun truncateDescription(plot: String, maxChars: Int = DESCRIPTION_TRUNCATE_CHARS): Pair<String, Boolean> {
    if (plot.length <= maxChars) return plot to false
    // Searches backward from index maxChars - 1; with no space, or only one at index 0, it
    // hard-cuts at maxChars. Example: "hello world foo" with maxChars 10 gives "hello" and true.
    val end = plot.lastIndexOf(' ', maxChars - 1).takeIf { it > 0 } ?: maxChars
    return plot.substring(0, end).trimEnd() to true
}

fun buildGenreChips(genreField: String?, maxChips: Int = MAX_GENRE_CHIPS): List<String> {
    if (genreField == null) return emptyList()
    // Empty pieces from stray commas are dropped before the cap, so "Drama,, Crime" yields two
    // chips.
    return genreField.split(",")
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .take(maxChips)
}

fun buildMetadataLine(
    year: String?,
    runtime: String?,
    country: String?,
    genreChips: List<String>,
    certification: String?
): String {
    val parts = buildList {
        if (!year.isNullOrBlank()) add(year)
        if (!runtime.isNullOrBlank()) add(runtime)
        if (!country.isNullOrBlank()) add(country)
        addAll(genreChips)
        if (!certification.isNullOrBlank()) add(certification)
    }
    return parts.joinToString(" • ")
}

fun formatRatingLabel(imdbRating: Double?): String? {
    // The negated comparison also rejects NaN, and zero or negative ratings count as absent.
    if (imdbRating == null || !(imdbRating > 0.0)) return null
    // The Brazilian locale writes a decimal comma, so 8.46 becomes "8,5".
    return String.format(Locale("pt", "BR"), "%.1f", imdbRating)
}

fun buildSimilarMovies(
    categoryMovies: List<MovieItem>,
    excludeId: Int,
    maxItems: Int = MAX_SIMILAR_MOVIES
): List<MovieItem> {
    // Filtering before take keeps the excluded movie from using up one of the slots.
    return categoryMovies.filter { it.id != excludeId }.take(maxItems)
}

fun buildCastMembers(director: String?, castNames: List<String>): List<CastMemberUi> {
    // The director, when present, always comes first, ahead of the cast.
    val crew = director?.let { listOf(CastMemberUi(name = it, role = "Diretor")) } ?: emptyList()
    val cast = castNames.map { CastMemberUi(name = it) }
    return crew + cast
}

fun buildCastMembersFromTmdb(
    director: String?,
    tmdbCast: List<TmdbCastMember>
): List<CastMemberUi> {
    val crew = director?.let { listOf(CastMemberUi(name = it, role = "Diretor")) } ?: emptyList()
    val cast = tmdbCast.map { member ->
        CastMemberUi(
            name = member.name,
            role = member.character?.takeIf { it.isNotBlank() },
            profileImageUrl = TmdbImageUrls.profile(member.profilePath),
            personId = member.id
        )
    }
    return crew + cast
}

/**
 * Holds the state of one movie's detail screen. Each nullable repository turns off only its own
 * feature when absent, except catalogRepository, which load() needs in order to show anything.
 */
class MovieDetailsViewModel(
    private val movieId: Int,
    private val initialCategoryName: String?,
    private val catalogRepository: CatalogRepository?,
    private val catalogIndexRepository: CatalogIndexRepository? = null,
    private val favoriteRepository: FavoriteRepository? = null,
    private val tmdbRepository: TmdbRepository? = null,
    private val ratingRepository: RatingRepository? = null,
    private val tasteLoader: TasteLoader? = null
) : ViewModel() {

    /**
     * Starts as Loading; load() moves it to Error or Content, and every toggle below acts only
     * while it is Content.
     */
    private val _uiState = MutableStateFlow<MovieDetailsUiState>(MovieDetailsUiState.Loading)
    val uiState: StateFlow<MovieDetailsUiState> = _uiState.asStateFlow()

    /**
     * Without a catalog repository this sets Error at once and launches nothing. Each call resets
     * to Loading and starts a new coroutine, so the last one to finish writes the state.
     */
    fun load() {
        val repository = catalogRepository
        if (repository == null) {
            _uiState.value = MovieDetailsUiState.Error("Sessão não encontrada. Faça login novamente.")
            return
        }

        _uiState.value = MovieDetailsUiState.Loading

        viewModelScope.launch {
            val resolved = repository.resolveMoviesByIds(listOf(movieId))
            // The result is a map keyed by id; if the requested id is missing, the screen shows
            // Error and no other data is loaded.
            val resolvedItem = resolved[movieId]
            if (resolvedItem == null) {
                _uiState.value = MovieDetailsUiState.Error("Não foi possível carregar este título.")
                return@launch
            }

            var item = resolvedItem
            // A failed detail request does not stop the screen: an all-null MovieDetails is used
            // instead. The index is enriched only with details that loaded successfully.
            val details = when (val detailResult = repository.loadMovieDetails(movieId)) {
                is CatalogResult.Success -> {
                    val info = detailResult.data
                    catalogIndexRepository?.enrichMovie(
                        movieId,
                        info.genre,
                        info.country,
                        info.year,
                        info.rating
                    )
                    info
                }
                is CatalogResult.Error -> MovieDetails(null, null, null, null, null)
            }

            // A category name given by the caller takes precedence over looking it up from the
            // item's categoryId.
            val categoryName = initialCategoryName ?: repository.categoryNameFor(item.categoryId)

            val similarMovies = rankSimilarMovies(
                repository = repository,
                item = item,
                details = details,
                categoryName = categoryName
            )

            // With no favorite repository the movie counts as not favorite; with no rating
            // repository userRating stays null.
            val isFavorite = favoriteRepository?.isFavorite(movieId, FavoriteContentType.MOVIE) ?: false
            val userRating = ratingRepository?.get(movieId, FavoriteContentType.MOVIE)

            // TMDB cast is used only when the details carry a tmdbId and the lookup returns a
            // non-empty list; otherwise the cast is built from the director and castNames in the
            // catalog details.
            val tmdbCast = details.tmdbId?.let { tmdbRepository?.movieCast(it) }.orEmpty()
            val cast = if (tmdbCast.isNotEmpty()) {
                buildCastMembersFromTmdb(details.director, tmdbCast)
            } else {
                buildCastMembers(details.director, details.castNames)
            }

            var enriched = details
            val tmdbMovie = details.tmdbId?.let { tmdbRepository?.movieDetails(it) }
            if (tmdbMovie != null) {
                // Each image URL is replaced only when TMDB yields a non-null one, so a missing
                // poster or backdrop keeps the catalog value.
                item = item.copy(posterUrl = TmdbImageUrls.poster(tmdbMovie.posterPath) ?: item.posterUrl)
                enriched = enriched.copy(backdropUrl = TmdbImageUrls.backdrop(tmdbMovie.backdropPath) ?: enriched.backdropUrl)
            }

            // The screen state is written once, after every lookup, so the UI never sees partial
            // Content; descriptionExpanded keeps its default.
            _uiState.value = MovieDetailsUiState.Content(
                movie = item,
                details = enriched,
                categoryName = categoryName,
                similar = similarMovies,
                isFavorite = isFavorite,
                rating = userRating,
                cast = cast
            )
        }
    }

    /**
     * Ranqueia "Títulos similares" com o SimilarityRanker: famílias de gênero do título + taste
     * do perfil quando disponível. Cai na lista da mesma categoria se não há TasteLoader ou se o
     * ranqueador falha/não devolve candidatos.
     */
    private suspend fun rankSimilarMovies(
        repository: CatalogRepository,
        item: MovieItem,
        details: MovieDetails,
        categoryName: String?
    ): List<MovieItem> {
        // Category movies come only from a successful load for a non-null categoryId; any other
        // case gives an empty list.
        val categoryMovies = if (item.categoryId != null) {
            (repository.loadMoviesForCategory(item.categoryId) as? CatalogResult.Success)?.data
        } else {
            null
        }.orEmpty()
        // The fallback is built before the taste check so that every exit path can return it.
        val fallback = buildSimilarMovies(categoryMovies, movieId)

        val taste = tasteLoader ?: return fallback
        // Any exception anywhere in ranking makes ranked null, which leads to the fallback.
        val ranked = runCatching {
            val families = GenreTaxonomy.familiesOf(categoryName, details.genre ?: item.genre)
            val genreQueries = buildList {
                if (families.isNotEmpty()) {
                    // Each genre query is wrapped on its own, so a failing query adds nothing
                    // while the others still contribute up to 60 movies each from offset 0.
                    CandidatePoolBuilder.genreQueriesFor(families).forEach { addAll(runCatching { catalogIndexRepository?.queryMovies(CatalogFilter(genre = it), 60, 0) }.getOrNull().orEmpty()) }
                }
            }
            // Takes the top 300 category movies by rating (null counts as 0.0) followed by genre
            // results. distinctBy keeps the first copy of an id, so the category version wins, and
            // the current movie is dropped. With 500 category movies and two queries, the pool is
            // at most 300 + 120 before de-duplication.
            val pool = (categoryMovies.sortedByDescending { it.rating ?: 0.0 }.take(300) + genreQueries)
                .distinctBy { it.id }.filterNot { it.id == movieId }
            val candidates = pool.map {
                MomentCandidate(it.id, MomentContentType.MOVIE, it.title, it.posterUrl, it.playableUrl, it.categoryId, repository.categoryNameFor(it.categoryId), it.genre, it.year, it.rating, it.addedAt)
            }
            // Loading the taste is capped at 1.5 seconds. A timeout or failure falls back to
            // ProfileTaste.EMPTY, so ranking still runs without profile data.
            val profileTaste = withTimeoutOrNull(1_500) { runCatching { taste.load() }.getOrNull() } ?: ProfileTaste.EMPTY
            val target = SimilarityTarget(
                key = "m:$movieId",
                families = families,
                categoryId = item.categoryId,
                year = SimilarityRanker.parseYear(details.year ?: item.year)
            )
            // Up to 20 ranked ids are mapped back to pool items in ranked order, and ids not found
            // in the pool are dropped.
            SimilarityRanker.rank(target, candidates, profileTaste, MAX_SIMILAR_MOVIES, taste.familyMode)
                .mapNotNull { ranked -> pool.firstOrNull { it.id == ranked.id } }
        }.getOrNull()

        return if (ranked.isNullOrEmpty()) fallback else ranked
    }

    /**
     * Has no effect unless the state is Content.
     */
    fun toggleDescriptionExpanded() {
        val state = _uiState.value
        if (state is MovieDetailsUiState.Content) {
            _uiState.value = state.copy(descriptionExpanded = !state.descriptionExpanded)
        }
    }

    fun toggleFavorite() {
        val current = _uiState.value
        if (current !is MovieDetailsUiState.Content) return
        val repository = favoriteRepository ?: return
        viewModelScope.launch {
            // The state is read again after the suspending call, and only isFavorite is changed,
            // so updates made meanwhile survive. If the state is no longer Content, the result is
            // discarded.
            val now = repository.toggleFavorite(current.movie.id, FavoriteContentType.MOVIE, current.movie.title, current.movie.posterUrl)
            val latest = _uiState.value
            if (latest is MovieDetailsUiState.Content) {
                _uiState.value = latest.copy(isFavorite = now)
            }
        }
    }

    fun rate(level: Int) {
        val current = _uiState.value
        if (current !is MovieDetailsUiState.Content) return
        val repository = ratingRepository ?: return
        viewModelScope.launch {
            // The genre prefers the detail genre over the item genre. userRating changes only on
            // success, so a failed call leaves the previous rating shown.
            runCatching { repository.rate(current.movie.id, FavoriteContentType.MOVIE, current.movie.title, current.movie.posterUrl, level, current.details.genre ?: current.movie.genre, current.categoryName) }.onSuccess {
                val latest = _uiState.value
                if (latest is MovieDetailsUiState.Content) _uiState.value = latest.copy(rating = it)
            }
        }
    }
}
