/*
 * Retrofit interface of the content server's player_api.php and its JSON records. The first
 * argument of every call is the full player_api.php URL with the credentials; the action and ids
 * are appended as query parameters.
 */
package com.telvitor.app.data.catalog

import com.google.gson.annotations.SerializedName
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

interface XtreamApi {
    @GET
    suspend fun getVodCategories(
        @Url url: String,
        @Query("action") action: String = "get_vod_categories",
    ): List<XtreamCategory>

    @GET
    suspend fun getSeriesCategories(
        @Url url: String,
        @Query("action") action: String = "get_series_categories",
    ): List<XtreamCategory>

    @GET
    suspend fun getVodStreams(
        @Url url: String,
        @Query("category_id") categoryId: String? = null,
        @Query("action") action: String = "get_vod_streams",
    ): List<XtreamVodStream>

    @GET
    suspend fun getVodInfo(
        @Url url: String,
        @Query("vod_id") vodId: Int,
        @Query("action") action: String = "get_vod_info",
    ): XtreamVodInfoEnvelope

    @GET
    suspend fun getSeries(
        @Url url: String,
        @Query("category_id") categoryId: String? = null,
        @Query("action") action: String = "get_series",
    ): List<XtreamSeriesItem>

    @GET
    suspend fun getSeriesInfo(
        @Url url: String,
        @Query("series_id") seriesId: Int,
        @Query("action") action: String = "get_series_info",
    ): XtreamSeriesInfoEnvelope
}

data class XtreamCategory(
    @SerializedName("category_id") val categoryId: String?,
    @SerializedName("category_name") val categoryName: String?,
)

data class XtreamVodStream(
    @SerializedName("stream_id") val streamId: Int,
    @SerializedName("name") val name: String?,
    @SerializedName("stream_icon") val streamIcon: String?,
    @SerializedName("container_extension") val containerExtension: String?,
    @SerializedName("category_id") val categoryId: String?,
    @SerializedName("added") val added: String?,
    @SerializedName("rating") val rating: String?,
)

data class XtreamVodInfoEnvelope(
    @SerializedName("info") val info: XtreamVodInfo?,
    @SerializedName("movie_data") val movieData: XtreamMovieData?,
)

data class XtreamVodInfo(
    @SerializedName("backdrop_path") val backdropPath: List<String>?,
    @SerializedName("plot") val plot: String?,
    @SerializedName("genre") val genre: String?,
    @SerializedName(value = "releasedate", alternate = ["releaseDate", "release_date"]) val releaseDate: String?,
    @SerializedName("duration_secs") val durationSecs: String?,
    @SerializedName("duration") val duration: String?,
    @SerializedName("rating") val rating: String?,
    @SerializedName("country") val country: String?,
    @SerializedName(value = "actors", alternate = ["cast"]) val actors: String?,
    @SerializedName("director") val director: String?,
    @SerializedName("mpaa_rating") val mpaaRating: String?,
    @SerializedName("youtube_trailer") val youtubeTrailer: String?,
    @SerializedName(value = "tmdb_id", alternate = ["tmdb"]) val tmdbId: String?,
    @SerializedName("movie_image") val movieImage: String?,
)

data class XtreamMovieData(
    @SerializedName("name") val name: String?,
    @SerializedName("container_extension") val containerExtension: String?,
    @SerializedName("category_id") val categoryId: String?,
)

data class XtreamSeriesItem(
    @SerializedName("series_id") val seriesId: Int,
    @SerializedName("name") val name: String?,
    @SerializedName("cover") val cover: String?,
    @SerializedName("backdrop_path") val backdropPath: List<String>?,
    @SerializedName("category_id") val categoryId: String?,
    @SerializedName("last_modified") val lastModified: String?,
    @SerializedName("genre") val genre: String?,
    @SerializedName(value = "releaseDate", alternate = ["releasedate", "release_date"]) val releaseDate: String?,
    @SerializedName("rating") val rating: String?,
)

data class XtreamSeriesInfoEnvelope(
    @SerializedName("info") val info: XtreamSeriesInfo?,
    @SerializedName("episodes") val episodes: Map<String, List<XtreamEpisode>>?,
)

data class XtreamSeriesInfo(
    @SerializedName("name") val name: String?,
    @SerializedName("cover") val cover: String?,
    @SerializedName("backdrop_path") val backdropPath: List<String>?,
    @SerializedName("category_id") val categoryId: String?,
    @SerializedName("genre") val genre: String?,
    @SerializedName(value = "releaseDate", alternate = ["releasedate", "release_date"]) val releaseDate: String?,
    @SerializedName("rating") val rating: String?,
    @SerializedName("plot") val plot: String?,
    @SerializedName("cast") val cast: String?,
    @SerializedName("director") val director: String?,
    @SerializedName("episode_run_time") val episodeRunTime: String?,
    @SerializedName(value = "tmdb", alternate = ["tmdb_id"]) val tmdbId: String?,
    @SerializedName("youtube_trailer") val youtubeTrailer: String?,
)

data class XtreamEpisode(
    @SerializedName("id") val id: String?,
    @SerializedName("container_extension") val containerExtension: String?,
    @SerializedName("season") val season: Int,
    @SerializedName("episode_num") val episodeNum: Int,
    @SerializedName("title") val title: String?,
    @SerializedName("info") val info: XtreamEpisodeInfo?,
)

data class XtreamEpisodeInfo(
    @SerializedName("duration_secs") val durationSecs: String?,
    @SerializedName("movie_image") val stillImage: String?,
    @SerializedName("plot") val plot: String?,
    @SerializedName(value = "releasedate", alternate = ["releaseDate", "air_date"]) val releaseDate: String?,
    @SerializedName("rating") val rating: String?,
)
