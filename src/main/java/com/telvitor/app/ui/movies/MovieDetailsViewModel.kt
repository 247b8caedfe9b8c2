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
            profileUrl = TmdbImageUrls.profile(member.profilePath),
            tmdbPersonId = member.id
        )
    }
    return crew + cast
}
