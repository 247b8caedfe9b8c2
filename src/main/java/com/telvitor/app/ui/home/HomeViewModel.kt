/*
 * Builds the Home screen's rows as pure functions: it turns movie and series items into
 * MovieCardUi cards, caps each row at a size, orders rows by recency, by ranking or by
 * interleaving, and fixes where TMDb rows sit among existing rows by their categoryId.
 * placeTmdbRows inserts the trending movie row first and then the group below the series Top 10.
 * It appends any other new rows and hands the whole list to placeEmAltaAboveCinema as a last pass.
 * Both toCardUi overloads fill the genre caption through genreLine, and content rows go through
 * dedupeMovieCards before reaching screen state. The hero carousel helpers wrap the index at both
 * ends.
 */
package com.telvitor.app.ui.home

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telvitor.app.core.DevicePerformance
import com.telvitor.app.core.model.RankingItem
import com.telvitor.app.data.catalog.CatalogResult
import com.telvitor.app.data.panel.PanelRepository
import com.telvitor.app.data.panel.PanelResult
import com.telvitor.app.data.repository.AuthRepository
import com.telvitor.app.data.repository.CatalogIndexRepository
import com.telvitor.app.data.repository.CatalogRepository
import com.telvitor.app.data.repository.PlaybackProgressRepository
import com.telvitor.app.data.repository.TmdbRepository
import com.telvitor.app.data.repository.WatchHistoryRepository
import com.telvitor.app.domain.MovieCategory
import com.telvitor.app.domain.MovieDetails
import com.telvitor.app.domain.MovieItem
import com.telvitor.app.domain.PlaybackProgress
import com.telvitor.app.domain.SeriesItem
import com.telvitor.app.domain.dedupeRowDuplicates
import com.telvitor.app.ui.moment.GenreTaxonomy
import com.telvitor.app.ui.moment.KidsPolicy
import com.telvitor.app.ui.moment.ProfileTaste
import com.telvitor.app.ui.moment.key
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

const val TOP10_CANDIDATES = 20
/**
 * Default maxItems for buildTop10Row and buildTop10SeriesRow.
 */
const val TOP10_ROW_SIZE = 10
/**
 * placeTmdbRows also uses this id as the fallback anchor for the trending movie row.
 */
const val TOP10_ROW_ID = "top10_filmes"
const val TOP10_ROW_TITLE = "Top 10 do Dia — Filmes"

/** Linha sintética do top 10 de séries. */
const val TOP10_SERIES_ROW_ID = "top10_series"
/**
 * placeTmdbRows inserts the TMDB_BELOW_TOP10_ROW_IDS group right after the row with this id.
 */
const val TOP10_SERIES_ROW_TITLE = "Top 10 do Dia — Séries"

const val SERIES_LANCAMENTOS_ROW_ID = "series_lancamentos"

/** TMDb: trending de filmes. Entra logo abaixo de "Lançamentos — Filmes";
 *  sem ela, logo acima do Top 10 de filmes; sem as duas, ao final. */
const val TMDB_EM_ALTA_ROW_ID = "tmdb_trending_movies"

/**
 * Linhas do TMDb inseridas logo abaixo do Top 10 de séries, nesta ordem.
 */
val TMDB_BELOW_TOP10_ROW_IDS = listOf(
    "tmdb_trending_tv",
    "tmdb_popular_tv",
    "tmdb_top_rated_movies",
    "tmdb_top_rated_tv"
)

/** Sentinela negativa do foco pendente gravado pelo "ver mais". */
const val PENDING_SEE_MORE_FOCUS_ID = -2

private const val MIN_LOCAL_SIGNALS = 3

/**
 * Default cap used by every row builder below.
 */
internal const val HOME_MAX_ITEMS_PER_ROW = 15

const val DRAMA_ROMANCE_ROW_ID = "drama_romance"

private const val MAX_KIDS_CATEGORY_ROWS = 24

private const val MAX_CATEGORY_ROWS = 8

private const val MAX_SERIES_CATEGORIES_FOR_HERO = 2

/**
 * Encaixa as linhas do TMDb em [current]: a de trending de filmes após
 * "Lançamentos — Filmes" (ou antes do Top 10 de filmes), as de
 * [TMDB_BELOW_TOP10_ROW_IDS] após o Top 10 de séries, e as demais ao final.
 */
fun placeTmdbRows(current: List<HomeRowSlot>, newSlots: List<HomeRowSlot>): List<HomeRowSlot> {
    // Only the first slot with the trending id is placed. Because rest filters by id, a second
    // slot with the same id is dropped entirely.
    val emAlta = newSlots.firstOrNull { it.categoryId == TMDB_EM_ALTA_ROW_ID }
    // sortedBy forces the order of TMDB_BELOW_TOP10_ROW_IDS whatever the input order is. It is
    // stable, so slots sharing an id keep their relative order.
    val belowTop10 = newSlots
        .filter { it.categoryId in TMDB_BELOW_TOP10_ROW_IDS }
        .sortedBy { TMDB_BELOW_TOP10_ROW_IDS.indexOf(it.categoryId) }
    // Builds the set of ids already placed, so each new slot is either inserted at an anchor or
    // appended, never both.
    val placedIds = (listOfNotNull(emAlta) + belowTop10).map { it.categoryId }.toSet()
    // Unplaced new slots keep their input order and end up after all existing rows.
    val rest = newSlots.filter { it.categoryId !in placedIds }

    // Each insertion builds a new list with take/drop, so current itself is never modified.
    var rows = current
    if (emAlta != null) {
        val lancamentosIndex = rows.indexOfFirst { it.categoryId == FILMES_LANCAMENTOS_SPEC.categoryId }
        val top10Index = rows.indexOfFirst { it.categoryId == TOP10_ROW_ID }
        val insertAt = when {
            // Example: current [A, lancamentos, B] gives insertAt 2, so the result is [A,
            // lancamentos, emAlta, B].
            lancamentosIndex >= 0 -> lancamentosIndex + 1
            // Inserting at the Top 10 index puts the trending row just above the Top 10, not below
            // it.
            top10Index >= 0 -> top10Index
            else -> rows.size
        }
        rows = rows.take(insertAt) + emAlta + rows.drop(insertAt)
    }
    if (belowTop10.isNotEmpty()) {
        val top10SeriesIndex = rows.indexOfFirst { it.categoryId == TOP10_SERIES_ROW_ID }
        // The index is looked up in rows after the trending insertion, so it already accounts for
        // that shift. Without a series Top 10, the group goes to the end.
        val insertAt = if (top10SeriesIndex >= 0) top10SeriesIndex + 1 else rows.size
        rows = rows.take(insertAt) + belowTop10 + rows.drop(insertAt)
    }
    // rest is appended before the cinema pass, so appended rows whose title contains "em alta" are
    // also moved above the cinema row.
    return placeEmAltaAboveCinema(rows + rest)
}

/**
 * Move para logo acima da linha de cinema as linhas posteriores a ela cujo
 * título contém "em alta". Sem linha de cinema, nada muda.
 */
fun placeEmAltaAboveCinema(rows: List<HomeRowSlot>): List<HomeRowSlot> {
    // The cinema row is the only anchor here. Rows before it are never moved.
    val cinemaIndex = rows.indexOfFirst { it.categoryId == CINEMA_SPEC.categoryId }
    if (cinemaIndex < 0) return rows
    // The title check ignores case, so "Em Alta" and "EM ALTA" both match.
    val emAltaRows = rows.filterIndexed { index, slot ->
        index > cinemaIndex && slot.title.contains("em alta", ignoreCase = true)
    }
    if (emAltaRows.isEmpty()) return rows
    // Rows are removed by categoryId. A row before the cinema row that shares an id with a moved
    // row is removed as well.
    val movedIds = emAltaRows.map { it.categoryId }.toSet()
    val remaining = rows.filter { it.categoryId !in movedIds }
    // The cinema index is looked up again in remaining because removals can shift it. Example: [X,
    // cinema, Y "Em alta"] becomes [X, Y, cinema].
    val insertAt = remaining.indexOfFirst { it.categoryId == CINEMA_SPEC.categoryId }
    return remaining.take(insertAt) + emAltaRows + remaining.drop(insertAt)
}

/** Primeiro filme com pôster não vazio, ou null. */
fun selectHero(movies: List<MovieItem>): MovieItem? =
    movies.firstOrNull { !it.posterUrl.isNullOrBlank() }

/**
 * Keeps the first limit categories in input order. A limit larger than the list returns the whole
 * list.
 */
fun selectCandidateCategories(categories: List<MovieCategory>, limit: Int): List<MovieCategory> =
    categories.take(limit)

/**
 * Linha de metadados: [year] · [rating] · gênero principal (primeiro item de
 * [genre] antes da vírgula). Campos vazios/nulos são omitidos sem deixar
 * separador pendurado; tudo vazio → null.
 */
fun buildMetadataLine(year: String?, rating: String?, genre: String?): String? {
    // Example: " , Drama, Ação" gives "Drama". Blank pieces are skipped, and the first non-blank
    // one wins.
    val primaryGenre = genre?.split(",")?.map { it.trim() }?.firstOrNull { it.isNotBlank() }
    val parts = listOfNotNull(
        year?.takeIf { it.isNotBlank() },
        rating?.takeIf { it.isNotBlank() },
        primaryGenre
    )
    // Example: ("2020", "", "Drama, Ação") gives "2020 • Drama". The blank rating is left out with
    // no extra separator.
    return if (parts.isEmpty()) null else parts.joinToString(" • ")
}

/**
 * distinctBy keeps the first item for each id and drops the later ones.
 */
fun dedupeMoviesById(movies: List<MovieItem>): List<MovieItem> =
    movies.distinctBy { it.id }

/**
 * The key pairs contentType with id, so a movie and a series that share a numeric id get different
 * keys.
 */
fun dedupeMovieCards(cards: List<MovieCardUi>): List<MovieCardUi> =
    dedupeRowDuplicates(
        cards,
        titleOf = { it.title },
        posterOf = { it.posterUrl },
        keyOf = { it.contentType to it.id },
        appliesTo = { it.contentType == HomeCardContentType.MOVIE }
    )

/** Cada linha com conteúdo passa pela dedup antes de chegar ao estado da tela. */
private fun HomeRowState.dedupedCards(): HomeRowState =
    if (this is HomeRowState.Content) HomeRowState.Content(dedupeMovieCards(items)) else this

/** Até [max] gêneros não vazios de [genre] (separados por vírgula), unidos por " • "; nenhum → null. */
fun genreLine(genre: String?, max: Int = 2): String? =
    genre?.split(",")
        ?.map { it.trim() }
        ?.filter { it.isNotBlank() }
        ?.take(max)
        ?.takeIf { it.isNotEmpty() }
        ?.joinToString(" • ")

/**
 * Movie cards get their backdrop only from the caller's resolver, and they carry item.playableUrl.
 */
private fun toCardUi(item: MovieItem, categoryName: String? = null, backdropUrl: String? = null): MovieCardUi =
    MovieCardUi(
        item.id,
        item.title,
        item.posterUrl,
        item.playableUrl,
        categoryName,
        HomeCardContentType.MOVIE,
        item.rating,
        backdropUrl,
        genreLine(item.genre)
    )

/**
 * Series cards carry no playable URL and take their backdrop straight from the item.
 */
private fun toCardUi(item: SeriesItem, categoryName: String? = null): MovieCardUi =
    MovieCardUi(
        item.id,
        item.title,
        item.posterUrl,
        null,
        categoryName,
        HomeCardContentType.SERIES,
        item.rating,
        item.backdropUrl,
        genreLine(item.genre)
    )

/**
 * take runs before map, so each resolver is called at most maxItems times.
 */
internal fun buildRowContent(
    movies: List<MovieItem>,
    resolveCategoryName: (String?) -> String? = { null },
    resolveBackdrop: (Int) -> String? = { null },
    maxItems: Int = HOME_MAX_ITEMS_PER_ROW
): List<MovieCardUi> =
    movies.take(maxItems).map {
        // With the default resolvers, the category name and backdrop are both null.
        toCardUi(it, resolveCategoryName(it.categoryId), resolveBackdrop(it.id))
    }

/** Conteúdo de linha para uma lista de séries — mesma forma de
 *  [buildRowContent], com contentType SERIES. */
internal fun buildSeriesRowContent(
    series: List<SeriesItem>,
    resolveCategoryName: (String?) -> String? = { null },
    maxItems: Int = HOME_MAX_ITEMS_PER_ROW
): List<MovieCardUi> = series.take(maxItems).map { toCardUi(it, resolveCategoryName(it.categoryId)) }

/** Filmes mais recentes primeiro (`addedAt` mais novo no início). */
fun buildRecencyRowContent(
    movies: List<MovieItem>,
    resolveCategoryName: (String?) -> String? = { null },
    resolveBackdrop: (Int) -> String? = { null },
    maxItems: Int = HOME_MAX_ITEMS_PER_ROW
): List<MovieCardUi> =
    movies.sortedByDescending { it.addedAt }
        .take(maxItems)
        .map { toCardUi(it, resolveCategoryName(it.categoryId), resolveBackdrop(it.id)) }

/**
 * A fileira "Lançamentos — Séries" — mesma lógica de
 * [buildRecencyRowContent] (mais recentes primeiro), entre séries,
 * com cards contentType SERIES.
 */
fun buildSeriesLancamentosRow(
    allSeries: List<SeriesItem>,
    resolveCategoryName: (String?) -> String? = { null },
    maxItems: Int = HOME_MAX_ITEMS_PER_ROW
): List<MovieCardUi> =
    allSeries.sortedByDescending { it.addedAt }
        .take(maxItems)
        .map { toCardUi(it, resolveCategoryName(it.categoryId)) }

/** Intercala duas listas de filmes item a item, até [maxItems]. */
fun interleaveMovieLists(
    a: List<MovieItem>,
    b: List<MovieItem>,
    maxItems: Int = HOME_MAX_ITEMS_PER_ROW
): List<MovieItem> {
    val out = ArrayList<MovieItem>()
    // The loop runs over the longer list, so once the shorter list runs out the rest of the longer
    // one is added alone.
    for (i in 0 until maxOf(a.size, b.size)) {
        a.getOrNull(i)?.let(out::add)
        // The cap is checked after each a item so a b item isn't added past it. A b item can still
        // reach the cap, and then the next a item makes the list one too long.
        if (out.size >= maxItems) break
        b.getOrNull(i)?.let(out::add)
    }
    // take trims that overshoot. Example: maxItems 2 with a=[a1,a2] and b=[b1] adds a1, b1, a2,
    // then breaks and returns [a1, b1].
    return out.take(maxItems)
}

/**
 * Conteúdo da linha Top 10 de filmes: cada id do ranking, na ordem dada, é
 * resolvido por [resolve]; ids sem resolução ficam de fora.
 */
fun buildTop10Row(
    entries: List<RankingItem>,
    resolve: (Int) -> MovieItem?,
    resolveCategoryName: (String?) -> String? = { null },
    resolveBackdrop: (Int) -> String? = { null },
    maxItems: Int = TOP10_ROW_SIZE
): List<MovieCardUi> =
    entries.asSequence()
        .mapNotNull { e -> resolve(e.contentId)?.let { toCardUi(it, resolveCategoryName(it.categoryId), resolveBackdrop(it.id)) } }
        .take(maxItems)
        .toList()

/**
 * Top 10 de séries: mesma semântica de [buildTop10Row] — id do ranking sem
 * resolução fica de fora.
 * @param resolve resolve o id do [RankingItem] na [SeriesItem]
 * @param resolveCategoryName nome da categoria para a legenda do card
 */
fun buildTop10SeriesRow(
    entries: List<RankingItem>,
    resolve: (Int) -> SeriesItem?,
    resolveCategoryName: (String?) -> String? = { null },
    maxItems: Int = TOP10_ROW_SIZE
): List<MovieCardUi> =
    entries.asSequence()
        .mapNotNull { e -> resolve(e.contentId)?.let { toCardUi(it, resolveCategoryName(it.categoryId)) } }
        .take(maxItems)
        .toList()

/**
 * Carrossel do herói: índice do próximo slide com wrap-around no fim da
 * lista; lista vazia → 0.
 */
fun nextHeroIndex(current: Int, count: Int): Int =
    if (count <= 0) 0 else (current + 1) % count

/** Carrossel do herói: slide anterior com wrap-around no início da lista. */
fun previousHeroIndex(current: Int, count: Int): Int =
    if (count <= 0) 0 else (current - 1 + count) % count

/**
 * ViewModel da Home: carrega categorias, fileiras, Top 10, fileiras do TMDb, o plano de
 * personalização e o carrossel do herói, e mantém "Continuar assistindo" ao vivo.
 */
class HomeViewModel(
    private val authRepository: AuthRepository,
    private val catalogRepository: CatalogRepository?,
    private val playbackProgressRepository: PlaybackProgressRepository,
    private val panelRepository: PanelRepository,
    private val catalogIndexRepository: CatalogIndexRepository?,
    private val tmdbRepository: TmdbRepository,
    private val watchHistoryRepository: WatchHistoryRepository,
    private val personalizationService: HomePersonalizationService?,
    private val homeCompositionClient: HomeCompositionClient,
    private val kidsPolicyProvider: (suspend () -> KidsPolicy)?,
) : ViewModel() {
    internal val _uiState = MutableStateFlow<HomeUiState>(HomeUiState.Loading)
    val uiState: StateFlow<HomeUiState> = _uiState
    internal var latestContinueWatching: List<PlaybackProgress> = emptyList()

    var pendingFocusCategoryId: String? by mutableStateOf(null)
        private set
    var pendingFocusMovieId: Int? by mutableStateOf(null)
        private set

    private var loadJob: Job? = null
    private val rowJobs = mutableMapOf<String, suspend () -> Unit>()
    private var categories: List<MovieCategory> = emptyList()
    private var currentPlan: HomeCompositionPlan? = null
    private var screenVisible = true
    private var heroFocused = false
    private var rotationJob: Job? = null
    private val rowGate = Semaphore(DevicePerformance.homeRowConcurrency)

    init {
        viewModelScope.launch {
            playbackProgressRepository.observeContinueWatching().collect(HomeContinueWatchingCollector(this@HomeViewModel))
        }
    }

    fun loadIfNeeded() {
        if (loadJob != null) return
        loadJob = viewModelScope.launch { load() }
    }

    fun retry() {
        loadJob?.cancel()
        _uiState.value = HomeUiState.Loading
        loadJob = viewModelScope.launch { load() }
    }

    fun retryRow(rowId: String) {
        val job = rowJobs[rowId] ?: return
        updateRowState(rowId, HomeRowState.Loading)
        viewModelScope.launch { job() }
    }

    fun setPendingCardFocus(rowId: String, movieId: Int) {
        pendingFocusCategoryId = rowId
        pendingFocusMovieId = movieId
    }

    fun clearPendingCardFocus() {
        pendingFocusCategoryId = null
        pendingFocusMovieId = null
    }

    fun setScreenVisible(visible: Boolean) { screenVisible = visible }

    fun setHeroFocused(focused: Boolean) { heroFocused = focused }

    fun goToPreviousHero() = moveHero { i, n -> previousHeroIndex(i, n) }

    fun goToNextHero() = moveHero { i, n -> nextHeroIndex(i, n) }

    suspend fun loadMovieDetails(id: Int): MovieDetails? =
        (catalogRepository?.loadMovieDetails(id) as? CatalogResult.Success)?.data

    private fun moveHero(step: (Int, Int) -> Int) {
        _uiState.update { state ->
            val hero = (state as? HomeUiState.Content)?.hero as? HomeHeroState.Ready ?: return@update state
            state.copy(hero = hero.copy(currentIndex = step(hero.currentIndex, hero.items.size)))
        }
        startHeroRotation()
    }

    private fun startHeroRotation() {
        rotationJob?.cancel()
        rotationJob = viewModelScope.launch {
            while (true) {
                delay(HERO_ROTATION_INTERVAL_MS)
                if (screenVisible && !heroFocused) goToNextHero()
            }
        }
    }

    internal fun updateRowState(id: String, state: HomeRowState) {
        _uiState.update { ui ->
            if (ui !is HomeUiState.Content) return@update ui
            ui.copy(rows = ui.rows.map { if (it.categoryId == id) it.copy(state = state.dedupedCards()) else it })
        }
    }

    internal fun dropped(id: String): Boolean = HomePlanApplier.isDropped(currentPlan, id)

    internal fun launchTop10MoviesRowJob() {
        val repo = catalogRepository ?: return
        val job: suspend () -> Unit = {
            when (val r = panelRepository.getRankings("movie")) {
                is PanelResult.Success -> updateRowState(TOP10_ROW_ID, HomeRowState.Content(top10MoviesRow(r.data.items, repo)))
                is PanelResult.Error -> updateRowState(TOP10_ROW_ID, HomeRowState.Error(r.message))
            }
        }
        rowJobs[TOP10_ROW_ID] = job
        viewModelScope.launch { job() }
    }

    internal fun launchTop10SeriesRowJob() {
        val repo = catalogRepository ?: return
        val job: suspend () -> Unit = {
            when (val r = panelRepository.getRankings("series")) {
                is PanelResult.Success -> updateRowState(TOP10_SERIES_ROW_ID, HomeRowState.Content(top10SeriesRow(r.data.items, repo)))
                is PanelResult.Error -> updateRowState(TOP10_SERIES_ROW_ID, HomeRowState.Error(r.message))
            }
        }
        rowJobs[TOP10_SERIES_ROW_ID] = job
        viewModelScope.launch { job() }
    }

    internal fun realCategoryId(specId: String): String {
        val hint = when (specId) {
            DRAMA_CATEGORY_ID -> DRAMA_CATEGORY_NAME_HINT
            ROMANCE_CATEGORY_ID -> ROMANCE_CATEGORY_NAME_HINT
            else -> (CURATED_MOVIE_SPECS + CURATED_SERIES_SPECS).firstOrNull { it.categoryId == specId }?.categoryNameHint ?: specId
        }
        return findCategoryByIdOrName(categories, specId, hint)?.id ?: specId
    }

    private suspend fun load() {
        val repo = catalogRepository ?: run { _uiState.value = HomeUiState.Error("Sessão não encontrada."); return }
        val movieResult = repo.loadCategories()
        val seriesResult = repo.loadSeriesCategories()
        var movieCats = (movieResult as? CatalogResult.Success)?.data
            ?: run { _uiState.value = HomeUiState.Error((movieResult as CatalogResult.Error).message); return }
        var seriesCats = (seriesResult as? CatalogResult.Success)?.data.orEmpty()
        categories = movieCats
        val policy = kidsPolicyProvider?.invoke()
        rowJobs.clear()
        val movieSlots = mutableListOf<Pair<HomeRowSlot, suspend () -> Unit>>()
        val seriesSlots = mutableListOf<Pair<HomeRowSlot, suspend () -> Unit>>()
        fun movieRow(id: String, title: String, recency: Boolean = false) = HomeRowSlot(id, title, HomeRowState.Loading) to suspend {
            val r = repo.loadMoviesForCategory(realCategoryId(id))
            updateRowState(id, when (r) {
                is CatalogResult.Success -> HomeRowState.Content(if (recency) recencyRowContent(r, repo) else rowJobContent(r.data, repo))
                is CatalogResult.Error -> HomeRowState.Error(r.message)
            })
        }
        fun seriesRow(id: String, title: String) = HomeRowSlot(id, title, HomeRowState.Loading) to suspend {
            val r = repo.loadSeriesForCategory(id)
            updateRowState(id, when (r) {
                is CatalogResult.Success -> HomeRowState.Content(seriesRowContent(r.data, repo))
                is CatalogResult.Error -> HomeRowState.Error(r.message)
            })
        }
        if (policy != null) {
            // Perfil infantil: só as categorias permitidas, sem fileiras curadas/TMDb/Top 10.
            movieCats = movieCats.filter { policy.allowsCategory(it.id) }
            seriesCats = seriesCats.filter { policy.allowsCategory(it.id) }
            if (movieCats.isEmpty() && seriesCats.isEmpty()) {
                _uiState.value = HomeUiState.KidsEmpty(movieCats.size + seriesCats.size)
                return
            }
            movieCats.take(MAX_KIDS_CATEGORY_ROWS).forEach { movieSlots += movieRow(it.id, it.name) }
            seriesCats.take(MAX_KIDS_CATEGORY_ROWS - movieSlots.size).forEach { seriesSlots += seriesRow(it.id, it.name) }
        } else {
            CURATED_MOVIE_SPECS.forEach { movieSlots += movieRow(it.categoryId, it.title, recency = it == FILMES_LANCAMENTOS_SPEC) }
            movieSlots += HomeRowSlot(DRAMA_ROMANCE_ROW_ID, "Drama e Romance", HomeRowState.Loading) to suspend { launchDramaRomanceRowJob(repo, this) }
            CURATED_SERIES_SPECS.forEach { spec ->
                val cat = findCategoryByIdOrName(seriesCats, spec.categoryId, spec.categoryNameHint)
                if (cat != null) seriesSlots += seriesRow(cat.id, spec.title)
            }
            seriesSlots += HomeRowSlot(SERIES_LANCAMENTOS_ROW_ID, "Lançamentos — Séries", HomeRowState.Loading) to suspend { loadSeriesLancamentosRow(repo, this) }
            val consumedMovieIds = CURATED_MOVIE_SPECS.map { realCategoryId(it.categoryId) }.toSet() + CURATED_MOVIE_CATEGORY_IDS +
                realCategoryId(DRAMA_CATEGORY_ID) + realCategoryId(ROMANCE_CATEGORY_ID)
            remainingCategories(movieCats, consumedMovieIds).take(MAX_CATEGORY_ROWS).forEach { movieSlots += movieRow(it.id, it.name) }
        }
        movieSlots.forEach { (slot, job) -> rowJobs[slot.categoryId] = job }
        seriesSlots.forEach { (slot, job) -> rowJobs[slot.categoryId] = job }
        var rows = movieSlots.map { it.first } + seriesSlots.map { it.first }
        if (policy == null) {
            val top10Movies = HomeRowSlot(TOP10_ROW_ID, TOP10_ROW_TITLE, HomeRowState.Loading, showSeeMore = false)
            val top10Series = HomeRowSlot(TOP10_SERIES_ROW_ID, TOP10_SERIES_ROW_TITLE, HomeRowState.Loading, showSeeMore = false)
            val lancIndex = rows.indexOfFirst { it.categoryId == FILMES_LANCAMENTOS_SPEC.categoryId }
            rows = rows.take(lancIndex + 1) + top10Movies + rows.drop(lancIndex + 1)
            val serIndex = rows.indexOfFirst { it.categoryId == SERIES_LANCAMENTOS_ROW_ID }
            rows = rows.take(serIndex + 1) + top10Series + rows.drop(serIndex + 1)
        }

        // Personalização: plano do servidor (cache) ou gosto local.
        val service = personalizationService?.takeIf { policy == null && it.enabled }
        var taste: ProfileTaste? = null
        if (service != null) {
            val plan = homeCompositionClient.cached()
            currentPlan = plan
            val localTaste = HomeTasteMerge.withHint(service.loadTaste(), plan?.tasteHint)
            taste = localTaste
            val infos = rows.map { GenericRowClassifier.describe(it.categoryId, it.title) }
            viewModelScope.launch { syncPlan(homeCompositionClient, localTaste, infos) }
            if (plan != null && plan.isPersonalized) {
                val personalized = plan.carousels.associate {
                    it.id to HomeRowSlot(it.id, "${it.emoji} ${it.title}".trim(), HomeRowState.Loading, showSeeMore = false)
                }
                rows = HomePlanApplier.apply(plan, rows, personalized)
                viewModelScope.launch { launchPersonalizedRowsJob(plan, this@HomeViewModel, service, localTaste) }
            } else if (localTaste.signalCount >= MIN_LOCAL_SIGNALS) {
                val pinned = setOf(FILMES_LANCAMENTOS_SPEC.categoryId, TOP10_ROW_ID, TOP10_SERIES_ROW_ID)
                rows = listOf(
                    HomeRowSlot(FOR_YOU_ROW_ID, FOR_YOU_ROW_TITLE, HomeRowState.Loading, showSeeMore = false),
                    HomeRowSlot(DISCOVERY_ROW_ID, DISCOVERY_ROW_TITLE, HomeRowState.Loading, showSeeMore = false),
                ) + HomePersonalizer.reorderRows(rows, localTaste, pinned)
                viewModelScope.launch {
                    val forYou = runCatching { service.forYou(localTaste) }.getOrDefault(emptyList())
                    updateRowState(FOR_YOU_ROW_ID, HomeRowState.Content(forYou.map { it.toHomeCard() }))
                    val excluded = forYou.map { it.key() }.toSet()
                    val discovery = runCatching {
                        service.discovery(localTaste, excluded, System.currentTimeMillis() / 86_400_000L)
                    }.getOrDefault(emptyList())
                    updateRowState(DISCOVERY_ROW_ID, HomeRowState.Content(discovery.map { it.toHomeCard() }))
                }
            }
        }
        rows = rows.filterNot { dropped(it.categoryId) }
        _uiState.value = HomeUiState.Content(
            accountLabel = authRepository.currentSession()?.username.orEmpty(),
            hero = HomeHeroState.Loading,
            rows = rows,
            continueWatching = latestContinueWatching,
        )

        // Fileiras: movie/series jobs, depois o Top 10 de cada um.
        val present = rows.map { it.categoryId }.toSet()
        fun start(slots: List<Pair<HomeRowSlot, suspend () -> Unit>>) = slots.filter { it.first.categoryId in present }
            .map { (_, job) -> viewModelScope.launch { rowGate.withPermit { job() } } }
        val movieJobs = start(movieSlots)
        val seriesJobs = start(seriesSlots)
        if (policy == null) {
            viewModelScope.launch { awaitMovieRowsThenTop10(movieJobs, this@HomeViewModel) }
            viewModelScope.launch { loadSeriesRowsThenTop10(seriesJobs, this@HomeViewModel) }
            viewModelScope.launch { loadLateRows() }
        }
        loadHero(repo, movieCats, seriesCats, taste)
    }

    /** Fileiras do TMDb e "Porque você viu X", encaixadas quando chegam. */
    private suspend fun loadLateRows() {
        val index = catalogIndexRepository ?: return
        val repo = catalogRepository ?: return
        val late = runCatching { buildTmdbCuratedRows(index, tmdbRepository) }.getOrDefault(emptyList()) +
            listOfNotNull(runCatching { buildWatchBasedRecommendationRow(watchHistoryRepository, index, tmdbRepository) }.getOrNull())
        val slots = late.filter { HomePlanApplier.lateAllowed(currentPlan, it.id, it.title) }.map { row ->
            val cards = when (row) {
                is TmdbCuratedRow.Movies -> buildRowContent(row.items, repo::categoryNameFor, repo::cachedMovieBackdrop)
                is TmdbCuratedRow.Series -> buildSeriesRowContent(row.items, repo::seriesCategoryNameFor)
            }
            HomeRowSlot(row.id, row.title, HomeRowState.Content(dedupeMovieCards(cards)))
        }
        if (slots.isEmpty()) return
        _uiState.update { ui ->
            if (ui !is HomeUiState.Content) return@update ui
            val existing = ui.rows.map { it.categoryId }.toSet()
            ui.copy(rows = placeTmdbRows(ui.rows, slots.filter { it.categoryId !in existing }))
        }
    }

    private suspend fun loadHero(repo: CatalogRepository, movieCats: List<MovieCategory>, seriesCats: List<MovieCategory>, taste: ProfileTaste?) {
        val items = coroutineScope {
            val movieCandidates = listOfNotNull(findCategoryByIdOrName(movieCats, FILMES_LANCAMENTOS_SPEC.categoryId, FILMES_LANCAMENTOS_SPEC.categoryNameHint))
                .ifEmpty { selectCandidateCategories(movieCats, 1) }
            val movies = dedupeMoviesById(collectMoviePool(this, movieCandidates, repo))
            val series = collectSeriesPool(this, selectCandidateCategories(seriesCats, MAX_SERIES_CATEGORIES_FOR_HERO), repo)
            val carousel = buildFeaturedCarousel(movies, series, repo::categoryNameFor, repo::seriesCategoryNameFor)
            val movieIds = carousel.filter { it.contentType == com.telvitor.app.domain.FeaturedContentType.MOVIE }.map { it.id }
            val seriesIds = carousel.filter { it.contentType != com.telvitor.app.domain.FeaturedContentType.MOVIE }.map { it.id }
            val heroMovieDetails = loadHeroMovieDetails(movieIds, repo)
            val heroSeriesDetails = loadHeroSeriesDetails(seriesIds, repo)
            val backdrops = loadTmdbBackdrops(carousel, heroMovieDetails, tmdbRepository, heroSeriesDetails)
            carousel.map { item ->
                val isMovie = item.contentType == com.telvitor.app.domain.FeaturedContentType.MOVIE
                item.copy(
                    backdropUrl = backdrops["${item.contentType}:${item.id}"] ?: item.backdropUrl ?: (if (isMovie) heroMovieDetails[item.id]?.backdropUrl else null),
                    description = if (isMovie) heroMovieDetails[item.id]?.plot else heroSeriesDetails[item.id]?.extra?.plot,
                )
            }
        }
        val ordered = if (taste != null) {
            HomePersonalizer.orderHero(items, { HeroMeta(GenreTaxonomy.familiesOf(it.categoryName, null), null) }, taste)
        } else items
        _uiState.update { ui ->
            if (ui !is HomeUiState.Content) return@update ui
            ui.copy(hero = if (ordered.isEmpty()) HomeHeroState.Unavailable else HomeHeroState.Ready(ordered, 0))
        }
        if (ordered.isNotEmpty()) startHeroRotation()
    }
}
