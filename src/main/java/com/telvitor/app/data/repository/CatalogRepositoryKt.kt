/*
 * Maps stored catalog rows to domain items and normalizes titles for matching. The movie and
 * episode mappers build a playable stream URL from the base URL and credentials, while the series
 * mapper needs none. normalizeTitleForMatch strips accents, case and punctuation so that titles
 * written differently compare equal.
 */
@file:JvmName("CatalogRepositoryKt")

package com.telvitor.app.data.repository

import com.telvitor.app.core.db.CatalogEpisodeEntity
import com.telvitor.app.core.db.CatalogMovieEntity
import com.telvitor.app.core.db.CatalogSeriesEntity
import com.telvitor.app.domain.EpisodeItem
import com.telvitor.app.domain.MovieItem
import com.telvitor.app.domain.SeriesItem

import java.text.Normalizer

import kotlin.text.Regex

internal fun CatalogMovieEntity.toMovieItemWithPlayableUrl(
    baseUrl: String,
    username: String,
    password: String,
): MovieItem = MovieItem(
    id = id,
    title = title,
    posterUrl = posterUrl,
    playableUrl = "${baseUrl.trimEnd('/')}/movie/$username/$password/$id.${ext?.takeIf { it.isNotBlank() } ?: "mp4"}",
    categoryId = categoryId,
    addedAt = added,
    rating = rating,
    genre = genre,
    country = country,
    year = year,
)

internal fun CatalogSeriesEntity.toSeriesItem(): SeriesItem = SeriesItem(
    id = id,
    title = title,
    posterUrl = posterUrl,
    backdropUrl = null,
    categoryId = categoryId,
    addedAt = added,
    genre = genre,
    year = year,
    rating = rating,
)

internal fun CatalogEpisodeEntity.toEpisodeItemWithPlayableUrl(
    seriesId: Int,
    baseUrl: String,
    username: String,
    password: String,
): EpisodeItem = EpisodeItem(
    id = id,
    seriesId = seriesId,
    seasonNumber = season,
    episodeNumber = episode,
    title = title,
    playableUrl = "${baseUrl.trimEnd('/')}/series/$username/$password/$id.${ext?.takeIf { it.isNotBlank() } ?: "mp4"}",
    durationSecs = null,
    stillImageUrl = null,
)

private val TITLE_COMBINING_MARKS = Regex("\\p{M}")
private val TITLE_NON_ALNUM = Regex("[^a-z0-9 ]")
private val TITLE_SPACES = Regex("\\s+")

/**
 * Lowercasing runs before the filter because the filter keeps only lowercase letters; "Ação, Já!"
 * becomes "acao, ja!", then "acao  ja ", and finally "acao ja".
 */
fun normalizeTitleForMatch(title: String): String {
    val noAccents = Normalizer.normalize(title, Normalizer.Form.NFD)
        .replace(TITLE_COMBINING_MARKS, "")
    return noAccents.lowercase()
        .replace(TITLE_NON_ALNUM, " ")
        .replace(TITLE_SPACES, " ")
        .trim()
}
