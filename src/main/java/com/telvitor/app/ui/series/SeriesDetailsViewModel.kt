/*
 * Pure functions that turn loaded SeriesDetails and optional saved PlaybackProgress into values
 * for the details screen: the similar-series row, the watch-button label, the episode the watch
 * button opens and the season tab shown first. resolveWatchEpisode uses findEpisode to resume, and
 * both it and resolveInitialSeason fall back to the lowest season key in episodesBySeason. They
 * share no state, so they can be called in any order.
 */
package com.telvitor.app.ui.series

import com.telvitor.app.domain.EpisodeItem
import com.telvitor.app.domain.PlaybackProgress
import com.telvitor.app.domain.SeriesDetails
import com.telvitor.app.domain.SeriesItem
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telvitor.app.data.catalog.CatalogResult
import com.telvitor.app.data.repository.CatalogRepository
import com.telvitor.app.data.repository.FavoriteRepository
import com.telvitor.app.data.repository.PlaybackProgressRepository
import com.telvitor.app.data.repository.RatingRepository
import com.telvitor.app.data.repository.TmdbRepository
import com.telvitor.app.domain.FavoriteContentType
import com.telvitor.app.ui.moment.GenreTaxonomy
import com.telvitor.app.ui.moment.MomentCandidate
import com.telvitor.app.ui.moment.MomentContentType
import com.telvitor.app.ui.moment.ProfileTaste
import com.telvitor.app.ui.moment.SimilarityRanker
import com.telvitor.app.ui.moment.SimilarityTarget
import com.telvitor.app.ui.moment.TasteLoader
import com.telvitor.app.ui.movies.buildCastMembers
import com.telvitor.app.ui.movies.buildCastMembersFromTmdb
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/** Cap on the "Séries Similares" row. */
private const val MAX_SIMILAR_SERIES = 20

/**
 * Pure helper: drops the currently-open series from its own category list and
 * caps the rest at [limit]. Order is preserved.
 */
internal fun buildSimilarSeries(
    categorySeries: List<SeriesItem>,
    excludeSeriesId: Int,
    limit: Int = MAX_SIMILAR_SERIES,
): List<SeriesItem> = categorySeries
    .filterNot { it.id == excludeSeriesId }
    .take(limit)

/**
 * Pure helper: formats the watch-button label.
 *
 * - No progress: `▶ COMEÇAR SÉRIE`.
 * - Progress with `seasonNumber` + `episodeNumber`: `▶ CONTINUAR T{t} E{e}`.
 */
internal fun buildWatchButtonLabel(progress: PlaybackProgress?): String {
    // Both numbers must be non-null; a saved season without an episode still gives the start
    // label. Season 2, episode 5 gives "▶ CONTINUAR T2 E5".
    if (progress?.seasonNumber == null || progress.episodeNumber == null) {
        return "▶ COMEÇAR SÉRIE"
    }
    return "▶ CONTINUAR T${progress.seasonNumber} E${progress.episodeNumber}"
}

/**
 * Pure helper: resolves which episode the "watch" CTA targets. When there's
 * persisted progress we resume that exact episode; otherwise the first episode
 * of the lowest-numbered season. Returns `null` when no episode can be resolved.
 */
internal fun resolveWatchEpisode(
    details: SeriesDetails,
    progress: PlaybackProgress?,
): EpisodeItem? {
    val targetSeason = progress?.seasonNumber
    val targetEpisode = progress?.episodeNumber
    if (targetSeason != null && targetEpisode != null) {
        // If the saved episode no longer exists in details, control falls through to the
        // first-episode fallback instead of returning null.
        findEpisode(details, targetSeason, targetEpisode)?.let { return it }
    }
    // Season keys need not be ordered or contiguous: for keys {3, 1, 2} this picks 1, and an empty
    // map returns null.
    val firstSeason = details.episodesBySeason.keys.minOrNull() ?: return null
    // Takes the smallest episodeNumber whatever the list order, so [E3, E1] resolves to E1; an
    // empty season list yields null.
    return details.episodesBySeason[firstSeason]?.minByOrNull { it.episodeNumber }
}

/**
 * Pure helper: picks which season tab opens by default. Saved progress takes
 * priority so the user lands on the season they were last watching; otherwise
 * the lowest-numbered season is selected.
 * Returns `null` only when there are no seasons.
 */
internal fun resolveInitialSeason(
    details: SeriesDetails,
    progress: PlaybackProgress?,
): Int? {
    val targetSeason = progress?.seasonNumber
    // A saved season missing from episodesBySeason is ignored, so a stale season number never
    // selects a tab that does not exist.
    if (targetSeason != null && details.episodesBySeason.containsKey(targetSeason)) {
        return targetSeason
    }
    return details.episodesBySeason.keys.minOrNull()
}

/** Finds the episode with the given number inside the given season. */
internal fun findEpisode(
    details: SeriesDetails,
    seasonNumber: Int,
    episodeNumber: Int,
): EpisodeItem? =
    details.episodesBySeason[seasonNumber]?.firstOrNull { it.episodeNumber == episodeNumber }

/**
 * ViewModel que carrega os detalhes da série junto com o progresso, o favorito,
 * a nota, o elenco e as séries semelhantes.
 */
class SeriesDetailsViewModel(
    private val seriesId: Int,
    private val initialCategoryName: String?,
    private val catalogRepository: CatalogRepository?,
    private val playbackProgressRepository: PlaybackProgressRepository?,
    private val favoriteRepository: FavoriteRepository? = null,
    private val tmdbRepository: TmdbRepository? = null,
    private val ratingRepository: RatingRepository? = null,
    private val tasteLoader: TasteLoader? = null
) : ViewModel() {

    /**
     * Starts as Loading, so observers see a spinner until load() publishes Error or Content.
     */
    private val _uiState =
        MutableStateFlow<SeriesDetailsUiState>(SeriesDetailsUiState.Loading)
    /**
     * Read-only view for the UI, so only this class can change the state.
     */
    val uiState: StateFlow<SeriesDetailsUiState> = _uiState.asStateFlow()

    /**
     * Resets to Loading and fetches everything again on each call. All the reads happen in
     * sequence inside one coroutine, and Content is published once at the end.
     */
    fun load() {
        val repository = catalogRepository
        // Without a catalog repository no coroutine is started, and the state goes straight to
        // Error.
        if (repository == null) {
            _uiState.value = SeriesDetailsUiState.Error("Sessão não encontrada. Faça login novamente.")
            return
        }
        _uiState.value = SeriesDetailsUiState.Loading
        viewModelScope.launch {
            // A catalog failure stops here, so progress, favorite, rating and TMDB are never
            // queried.
            when (val result = repository.loadSeriesDetails(seriesId)) {
                is CatalogResult.Error -> {
                    _uiState.value = SeriesDetailsUiState.Error(result.message)
                }
                is CatalogResult.Success -> {
                    val details = result.data
                    // A category name passed in takes priority; the repository lookup by
                    // categoryId only runs when it is null.
                    val category = initialCategoryName
                        ?: repository.seriesCategoryNameFor(details.series.categoryId)
                    // Carrega o catálogo por tipo (séries com séries, nunca filmes)
                    // e ranqueia por similaridade de conteúdo.
                    val similar = rankSimilarSeries(repository, details, category)
                    // Último episódio (qualquer temporada) assistido nesta série.
                    val progress = playbackProgressRepository?.findLatestForSeries(seriesId)
                    // Posição de retomada de todos os episódios, por id de conteúdo.
                    val progressByContentId = playbackProgressRepository?.findAllForSeries(seriesId)
                        .orEmpty().associateBy { it.contentId }
                    // Temporada inicial a partir do progresso; sem ela, começa na primeira (1).
                    val initialSeason = resolveInitialSeason(details, progress) ?: 1
                    // With no favorite repository the series shows as not favorited.
                    val isFavorite = favoriteRepository?.isFavorite(seriesId, FavoriteContentType.SERIES) ?: false
                    // Stays null when there is no rating repository or no saved rating.
                    val rating = ratingRepository?.get(seriesId, FavoriteContentType.SERIES)
                    // Enriquece com o TMDB: usa o id que veio do backend, senão procura pelo título.
                    val tmdbId = details.extra.tmdbId
                        ?: tmdbRepository?.findSeriesByTitle(details.series.title)?.id
                    // Cast comes from TMDB only when an id was found and the repository exists; a
                    // null cast result becomes an empty list.
                    val tmdbCast = if (tmdbId != null && tmdbRepository != null)
                        tmdbRepository.seriesCast(tmdbId).orEmpty()
                    else emptyList()
                    // Elenco: com as fotos do TMDB quando vieram; senão, diretor e nomes do backend.
                    val cast = if (tmdbCast.isNotEmpty())
                        // Any non-empty TMDB list wins outright; the backend names are used only
                        // when TMDB returned nothing.
                        buildCastMembersFromTmdb(details.extra.director, tmdbCast)
                    else buildCastMembers(details.extra.director, details.extra.castNames)
                    // Poster e fundo do TMDB; mantém os atuais quando o TMDB não traz caminho.
                    val enriched = if (tmdbId != null && tmdbRepository != null) {
                        // A second TMDB request, used only for artwork; a null result leaves the
                        // details unchanged.
                        val tv = tmdbRepository.seriesDetails(tmdbId)
                        if (tv != null) {
                            val base = details.series
                            // Each image falls back separately, so TMDB can replace the poster
                            // while the backend backdrop is kept, or the other way round.
                            val backdrop = com.telvitor.app.data.tmdb.TmdbImageUrls.backdrop(tv.backdropPath)
                                ?: base.backdropUrl
                            details.copy(
                                series = base.copy(
                                    backdropUrl = backdrop,
                                    posterUrl = com.telvitor.app.data.tmdb.TmdbImageUrls.poster(tv.posterPath) ?: base.posterUrl,
                                ),
                            )
                        } else details
                    } else details
                    // The season starts at the one resolved from progress, or 1 when that gives
                    // null.
                    _uiState.value = SeriesDetailsUiState.Content(
                        details = enriched,
                        categoryName = category,
                        similar = similar,
                        continueProgress = progress,
                        selectedSeason = initialSeason,
                        episodeProgress = progressByContentId,
                        isFavorite = isFavorite,
                        rating = rating,
                        cast = cast,
                    )
                }
            }
        }
    }

    /**
     * Ignored outside Content; the number is stored as given, without checking it against the
     * series' seasons.
     */
    fun selectSeason(seasonNumber: Int) {
        val current = _uiState.value
        if (current is SeriesDetailsUiState.Content) {
            _uiState.value = current.copy(selectedSeason = seasonNumber)
        }
    }

    /**
     * Flips the flag on the current Content, so two calls restore the original value.
     */
    fun toggleDescriptionExpanded() {
        val current = _uiState.value
        if (current is SeriesDetailsUiState.Content) {
            _uiState.value = current.copy(descriptionExpanded = !current.descriptionExpanded)
        }
    }

    /**
     * Carrega as séries da mesma categoria e ranqueia por similaridade de conteúdo
     * e pelo gosto do perfil. Sem carregador de gosto, ou se o ranking falhar ou
     * vier vazio, devolve o fallback por categoria.
     */
    private suspend fun rankSimilarSeries(
        repository: CatalogRepository,
        details: SeriesDetails,
        categoryName: String?,
    ): List<SeriesItem> {
        // Empty when the series has no categoryId or the category load does not succeed; both
        // ranking and fallback then work on an empty list.
        val source = details.series.categoryId?.let { categoryId ->
            (repository.loadSeriesForCategory(categoryId) as? CatalogResult.Success)?.data
        }.orEmpty()
        // Built before anything else so that every exit path can return it.
        val fallback = buildSimilarSeries(source, seriesId)
        val loader = tasteLoader ?: return fallback
        // Any exception inside the block, or an empty ranking, falls back to the category list.
        return runCatching {
            val families = GenreTaxonomy.familiesOf(
                categoryName,
                details.extra.genre ?: details.series.genre,
            )
            // Keeps the 300 best-rated first and removes the current series afterwards, so a
            // highly rated category yields at most 299 candidates. Null ratings count as 0.0 and
            // sort last.
            val candidates = source
                .sortedByDescending { it.rating ?: 0.0 }
                .take(300)
                .filterNot { it.id == seriesId }
            // Maps ranked ids back to the original SeriesItem objects.
            val byId = candidates.associateBy { it.id }
            // Falha ao carregar o gosto segue com o gosto vazio.
            val taste = withTimeoutOrNull(1500) { runCatching { loader.load() }.getOrNull() } ?: ProfileTaste.EMPTY
            // The year prefers the extra metadata and falls back to the series' own field before
            // parsing.
            val target = SimilarityTarget(
                key = "s:$seriesId",
                families = families,
                categoryId = details.series.categoryId,
                year = SimilarityRanker.parseYear(details.extra.year ?: details.series.year),
            )
            // Each candidate's category name is looked up through the repository one by one, and
            // the fifth argument is always null here.
            val pool = candidates.map {
                MomentCandidate(
                    it.id,
                    MomentContentType.SERIES,
                    it.title,
                    it.posterUrl,
                    null,
                    it.categoryId,
                    repository.seriesCategoryNameFor(it.categoryId),
                    it.genre,
                    it.year,
                    it.rating,
                    it.addedAt,
                )
            }
            // Asks for at most 20 results, using the loader's family mode.
            val ranked = SimilarityRanker.rank(target, pool, taste, MAX_SIMILAR_SERIES, loader.familyMode)
            // Drops any ranked id that is not in the candidate map.
            ranked.mapNotNull { byId[it.id] }
        }.getOrNull()?.takeIf { it.isNotEmpty() } ?: fallback
    }

    // Favorito + nota do próprio detalhe.
    fun toggleFavorite() {
        // Only acts once Content exists and a favorite repository is present.
        val current = _uiState.value as? SeriesDetailsUiState.Content ?: return
        val repository = favoriteRepository ?: return
        viewModelScope.launch {
            // The returned value is written into the Content current at completion, not the
            // captured copy, so a season change made meanwhile is kept.
            val isFavorite = repository.toggleFavorite(
                seriesId, FavoriteContentType.SERIES,
                title = current.details.series.title,
                posterUrl = current.details.series.posterUrl,
            )
            (_uiState.value as? SeriesDetailsUiState.Content)?.let {
                _uiState.value = it.copy(isFavorite = isFavorite)
            }
        }
    }

    /**
     * The level is passed through as given, along with title, poster, genre (extra first) and
     * category for the repository to store.
     */
    fun rate(level: Int) {
        val current = _uiState.value as? SeriesDetailsUiState.Content ?: return
        val repository = ratingRepository ?: return
        viewModelScope.launch {
            // On failure the displayed rating stays unchanged; on success the saved value returned
            // by the repository replaces it.
            runCatching { repository.rate(seriesId, FavoriteContentType.SERIES, current.details.series.title, current.details.series.posterUrl, level, current.details.extra.genre ?: current.details.series.genre, current.categoryName) }
                .onSuccess { saved -> (_uiState.value as? SeriesDetailsUiState.Content)?.let { _uiState.value = it.copy(rating = saved) } }
        }
    }
}
