/*
 * TMDb v3 JSON records, with the fields the app reads.
 */
package com.telvitor.app.data.tmdb

import com.google.gson.annotations.SerializedName

data class TmdbCreditsResponse(@SerializedName("cast") val cast: List<TmdbCastMember> = emptyList())

data class TmdbCastMember(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("character") val character: String?,
    @SerializedName("profile_path") val profilePath: String?,
)

data class TmdbPersonDetails(
    @SerializedName("name") val name: String?,
    @SerializedName("profile_path") val profilePath: String?,
    @SerializedName("known_for_department") val knownForDepartment: String?,
    @SerializedName("gender") val gender: Int?,
)

data class TmdbCombinedCreditsResponse(@SerializedName("cast") val cast: List<TmdbPersonCredit> = emptyList())

data class TmdbPersonCredit(
    @SerializedName("id") val id: Int,
    @SerializedName("media_type") val mediaType: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("poster_path") val posterPath: String?,
    @SerializedName("release_date") val releaseDate: String?,
    @SerializedName("first_air_date") val firstAirDate: String?,
    @SerializedName("vote_average") val voteAverage: Double?,
)

data class TmdbMovieDetails(
    @SerializedName("backdrop_path") val backdropPath: String?,
    @SerializedName("poster_path") val posterPath: String?,
    @SerializedName("original_language") val originalLanguage: String?,
)

data class TmdbTvDetails(
    @SerializedName("backdrop_path") val backdropPath: String?,
    @SerializedName("poster_path") val posterPath: String?,
)

data class TmdbDiscoverResponse(@SerializedName("results") val results: List<TmdbDiscoverResult> = emptyList())

data class TmdbDiscoverResult(
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String?,
    @SerializedName("name") val name: String?,
    @SerializedName("original_title") val originalTitle: String?,
    @SerializedName("original_name") val originalName: String?,
    @SerializedName("backdrop_path") val backdropPath: String?,
    @SerializedName("poster_path") val posterPath: String?,
) {
    /** Título de filme ou nome de série, o que vier preenchido. */
    val displayTitle: String?
        get() = (title ?: name)?.takeIf { it.isNotBlank() }
}

data class TmdbGenreListResponse(@SerializedName("genres") val genres: List<TmdbGenre> = emptyList())

data class TmdbGenre(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
)
