/*
 * Turns raw person credits into filmography rows for the UI. Credits are deduplicated, then mapped
 * to items with a title, poster, year, rating and an optional local id, and can then be sorted and
 * filtered by tab. A separate helper picks a department label from the department and gender.
 */
package com.telvitor.app.ui.person

import com.telvitor.app.data.tmdb.TmdbImageUrls
import com.telvitor.app.data.tmdb.TmdbPersonCredit

// Keeps only movie and tv credits, first occurrence per "mediaType:id".
fun dedupeCredits(credits: List<TmdbPersonCredit>): List<TmdbPersonCredit> =
    credits
        .filter { it.mediaType == "movie" || it.mediaType == "tv" }
        .distinctBy { "${it.mediaType}:${it.id}" }

/**
 * Builds items from the deduplicated credits. A movie with a null or blank title, or a tv credit
 * with a null or blank name, is dropped. Both resolvers default to returning null, so localId
 * stays null unless the caller supplies a lookup.
 */
fun buildFilmographyItems(
    credits: List<TmdbPersonCredit>,
    resolveLocalMovieId: (tmdbId: Int, title: String) -> Int? = { _, _ -> null },
    resolveLocalSeriesId: (tmdbId: Int, name: String) -> Int? = { _, _ -> null }
): List<FilmographyItemUi> =
    dedupeCredits(credits).mapNotNull { credit ->
        when (credit.mediaType) {
            "movie" -> {
                val title = credit.title?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                // Year is the first four characters of the date, kept only when all four exist:
                // "2019-05-01" gives "2019", while "" or "201" gives null. A voteAverage of 0
                // becomes null.
                FilmographyItemUi(
                    tmdbId = credit.id,
                    title = title,
                    posterUrl = TmdbImageUrls.poster(credit.posterPath),
                    year = credit.releaseDate?.take(4)?.takeIf { it.length == 4 },
                    rating = credit.voteAverage?.takeIf { it > 0 },
                    mediaType = FilmographyMediaType.MOVIE,
                    localId = resolveLocalMovieId(credit.id, title)
                )
            }
            "tv" -> {
                val name = credit.name?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                FilmographyItemUi(
                    tmdbId = credit.id,
                    title = name,
                    posterUrl = TmdbImageUrls.poster(credit.posterPath),
                    year = credit.firstAirDate?.take(4)?.takeIf { it.length == 4 },
                    rating = credit.voteAverage?.takeIf { it > 0 },
                    mediaType = FilmographyMediaType.SERIES,
                    localId = resolveLocalSeriesId(credit.id, name)
                )
            }
            else -> null
        }
    }

// Newest first; items without a year go last.
fun sortFilmography(items: List<FilmographyItemUi>): List<FilmographyItemUi> =
    items.sortedByDescending { it.year }

/**
 * ALL returns the input list itself. The other tabs return new filtered lists that keep the input
 * order.
 */
fun filmographyForTab(items: List<FilmographyItemUi>, tab: FilmographyTab): List<FilmographyItemUi> =
    when (tab) {
        FilmographyTab.ALL -> items
        FilmographyTab.MOVIES -> items.filter { it.mediaType == FilmographyMediaType.MOVIE }
        FilmographyTab.SERIES -> items.filter { it.mediaType == FilmographyMediaType.SERIES }
    }

fun personDepartmentLabel(department: String?, gender: Int?): String? =
    when (department) {
        "Acting" -> when (gender) {
            // Only the "Acting" department with gender 1 or 2 yields a label. Any other department
            // or gender, including null, gives null.
            1 -> "Atriz"
            2 -> "Ator"
            else -> null
        }
        else -> null
    }
