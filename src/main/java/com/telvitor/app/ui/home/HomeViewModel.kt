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

import com.telvitor.app.core.model.RankingItem
import com.telvitor.app.domain.MovieCategory
import com.telvitor.app.domain.MovieItem
import com.telvitor.app.domain.SeriesItem
import com.telvitor.app.domain.dedupeRowDuplicates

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
    cards.dedupeRowDuplicates(
        title = { it.title },
        posterUrl = { it.posterUrl },
        key = { it.contentType to it.id },
        isMovie = { it.contentType == HomeCardContentType.MOVIE }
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
    resolveCategoryName: (String) -> String? = { null },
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
    resolveCategoryName: (String) -> String? = { null },
    maxItems: Int = HOME_MAX_ITEMS_PER_ROW
): List<MovieCardUi> = series.take(maxItems).map { toCardUi(it, resolveCategoryName(it.categoryId)) }

/** Filmes mais recentes primeiro (`addedAt` mais novo no início). */
fun buildRecencyRowContent(
    movies: List<MovieItem>,
    resolveCategoryName: (String) -> String? = { null },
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
    resolveCategoryName: (String) -> String? = { null },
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
    resolveCategoryName: (String) -> String? = { null },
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
    resolveCategoryName: (String) -> String? = { null },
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
