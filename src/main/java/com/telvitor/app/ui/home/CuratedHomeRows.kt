/*
 * Defines the curated movie and series row specs and the sets of category ids they take. It also
 * provides lookups over a MovieCategory list. findCategoryByIdOrName maps a spec's id and name
 * hint onto a category. remainingCategories drops every category whose id is in a given set, such
 * as CURATED_MOVIE_CATEGORY_IDS or CURATED_SERIES_CATEGORY_IDS.
 */
package com.telvitor.app.ui.home

import com.telvitor.app.domain.MovieCategory

/**
 * Curated home-screen movie carousels, in display order. Each entry resolves
 * to a single category by id. When the id is missing, the resolver falls back
 * to a case-insensitive name lookup using the matching hint.
 */
val FILMES_LANCAMENTOS_SPEC =
    CuratedRowSpec(categoryId = "23", title = "Filmes Lançamentos", categoryNameHint = "LANÇAMENTO")

val CINEMA_SPEC =
    CuratedRowSpec(categoryId = "377", title = "Cinema", categoryNameHint = "CINEMA")

val ANIMACAO_SPEC =
    CuratedRowSpec(categoryId = "19", title = "Animação", categoryNameHint = "ANIMAÇÃO")

/**
 * The title and the hint differ here: the fallback matches NACIONAL, not the displayed title.
 */
val BRASIL_SPEC =
    CuratedRowSpec(categoryId = "390", title = "Do Brasil para o Mundo", categoryNameHint = "NACIONAL")

/**
 * Ids and name hints of the drama and romance movie categories. Their ids are
 * part of [CURATED_MOVIE_CATEGORY_IDS].
 */
const val DRAMA_CATEGORY_ID = "27"

const val DRAMA_CATEGORY_NAME_HINT = "DRAMA"

const val ROMANCE_CATEGORY_ID = "380"

const val ROMANCE_CATEGORY_NAME_HINT = "ROMANCE"

/**
 * The list order sets the order of the movie rows. CURATED_MOVIE_CATEGORY_IDS is built from this
 * list plus drama and romance, giving six ids: 23, 377, 19, 390, 27 and 380. Adding a spec here
 * also removes its category from the result of remainingCategories.
 */
val CURATED_MOVIE_SPECS: List<CuratedRowSpec> =
    listOf(FILMES_LANCAMENTOS_SPEC, CINEMA_SPEC, ANIMACAO_SPEC, BRASIL_SPEC)

/**
 * Movie category ids taken by the curated movie rows, plus the drama and
 * romance categories.
 */
val CURATED_MOVIE_CATEGORY_IDS: Set<String> =
    (CURATED_MOVIE_SPECS.map { it.categoryId } + listOf(DRAMA_CATEGORY_ID, ROMANCE_CATEGORY_ID)).toSet()

val NETFLIX_SPEC =
    CuratedRowSpec(categoryId = "395", title = "Netflix", categoryNameHint = "NETFLIX")

val PRIME_VIDEO_SPEC =
    CuratedRowSpec(categoryId = "397", title = "Prime Video", categoryNameHint = "PRIME VIDEO")

val DISNEY_PLUS_SPEC =
    CuratedRowSpec(categoryId = "399", title = "Disney+", categoryNameHint = "DISNEY+")

/**
 * The row shows Max, but the name fallback matches HBO MAX.
 */
val MAX_SPEC =
    CuratedRowSpec(categoryId = "398", title = "Max", categoryNameHint = "HBO MAX")

val APPLE_TV_SPEC =
    CuratedRowSpec(categoryId = "400", title = "Apple TV+", categoryNameHint = "APPLE TV")

/**
 * Series counterpart of CURATED_MOVIE_SPECS; its five ids form CURATED_SERIES_CATEGORY_IDS.
 */
val CURATED_SERIES_SPECS: List<CuratedRowSpec> =
    listOf(NETFLIX_SPEC, PRIME_VIDEO_SPEC, DISNEY_PLUS_SPEC, MAX_SPEC, APPLE_TV_SPEC)

/**
 * Series category ids taken by the curated streaming-platform rows.
 */
val CURATED_SERIES_CATEGORY_IDS: Set<String> =
    CURATED_SERIES_SPECS.map { it.categoryId }.toSet()

/**
 * Matches the id exactly and case-sensitively, with no name fallback. It returns the first match,
 * or null for an empty list or no match. For example, take a list with no id 395 but a category
 * named netflix. Called with NETFLIX_SPEC, findCategoryByIdOrName returns that category through
 * its ignore-case name match, but this function returns null.
 */
fun findCategoryById(
    categories: List<MovieCategory>,
    categoryId: String,
): MovieCategory? = categories.firstOrNull { it.id == categoryId }

/**
 * Resolve a curated category. Prefer the id; fall back to a case-insensitive
 * name match. Returns null if neither matches.
 */
fun findCategoryByIdOrName(
    categories: List<MovieCategory>,
    categoryId: String,
    nameHint: String,
): MovieCategory? =
    categories.firstOrNull { it.id == categoryId }
        ?: categories.firstOrNull { it.name.equals(nameHint, ignoreCase = true) }

/**
 * Returns the categories whose ids are not in [consumedIds].
 */
fun remainingCategories(
    all: List<MovieCategory>,
    consumedIds: Set<String>,
): List<MovieCategory> = all.filter { it.id !in consumedIds }
