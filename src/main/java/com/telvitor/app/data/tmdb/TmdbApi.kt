/*
 * Retrofit interface of the TMDb v3 endpoints the app calls. The key goes as the api_key query
 * parameter, and texts are asked for in Brazilian Portuguese.
 */
package com.telvitor.app.data.tmdb

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface TmdbApi {
    @GET("movie/{id}/credits")
    suspend fun movieCredits(@Path("id") id: Int, @Query("api_key") apiKey: String, @Query("language") language: String = "pt-BR"): TmdbCreditsResponse

    @GET("tv/{id}/credits")
    suspend fun tvCredits(@Path("id") id: Int, @Query("api_key") apiKey: String, @Query("language") language: String = "pt-BR"): TmdbCreditsResponse

    @GET("person/{id}")
    suspend fun personDetails(@Path("id") id: Int, @Query("api_key") apiKey: String, @Query("language") language: String = "pt-BR"): TmdbPersonDetails

    @GET("person/{id}/combined_credits")
    suspend fun personCombinedCredits(@Path("id") id: Int, @Query("api_key") apiKey: String, @Query("language") language: String = "pt-BR"): TmdbCombinedCreditsResponse

    @GET("movie/{id}")
    suspend fun movieDetails(@Path("id") id: Int, @Query("api_key") apiKey: String, @Query("language") language: String = "pt-BR"): TmdbMovieDetails

    @GET("tv/{id}")
    suspend fun tvDetails(@Path("id") id: Int, @Query("api_key") apiKey: String, @Query("language") language: String = "pt-BR"): TmdbTvDetails

    @GET("search/movie")
    suspend fun searchMovie(@Query("query") query: String, @Query("api_key") apiKey: String, @Query("language") language: String = "pt-BR"): TmdbDiscoverResponse

    @GET("search/tv")
    suspend fun searchTv(@Query("query") query: String, @Query("api_key") apiKey: String, @Query("language") language: String = "pt-BR"): TmdbDiscoverResponse

    @GET("trending/movie/week")
    suspend fun trendingMovies(@Query("api_key") apiKey: String, @Query("language") language: String = "pt-BR"): TmdbDiscoverResponse

    @GET("trending/tv/week")
    suspend fun trendingTv(@Query("api_key") apiKey: String, @Query("language") language: String = "pt-BR"): TmdbDiscoverResponse

    @GET("movie/popular")
    suspend fun popularMovies(@Query("api_key") apiKey: String, @Query("language") language: String = "pt-BR"): TmdbDiscoverResponse

    @GET("tv/popular")
    suspend fun popularTv(@Query("api_key") apiKey: String, @Query("language") language: String = "pt-BR"): TmdbDiscoverResponse

    @GET("movie/top_rated")
    suspend fun topRatedMovies(@Query("api_key") apiKey: String, @Query("language") language: String = "pt-BR"): TmdbDiscoverResponse

    @GET("tv/top_rated")
    suspend fun topRatedTv(@Query("api_key") apiKey: String, @Query("language") language: String = "pt-BR"): TmdbDiscoverResponse

    @GET("discover/movie")
    suspend fun discoverMovies(@Query("api_key") apiKey: String, @Query("with_genres") genreId: Int, @Query("language") language: String = "pt-BR"): TmdbDiscoverResponse

    @GET("discover/tv")
    suspend fun discoverTv(@Query("api_key") apiKey: String, @Query("with_genres") genreId: Int, @Query("language") language: String = "pt-BR"): TmdbDiscoverResponse

    @GET("movie/{id}/recommendations")
    suspend fun movieRecommendations(@Path("id") id: Int, @Query("api_key") apiKey: String, @Query("language") language: String = "pt-BR"): TmdbDiscoverResponse

    @GET("tv/{id}/recommendations")
    suspend fun tvRecommendations(@Path("id") id: Int, @Query("api_key") apiKey: String, @Query("language") language: String = "pt-BR"): TmdbDiscoverResponse

    @GET("genre/movie/list")
    suspend fun movieGenreList(@Query("api_key") apiKey: String, @Query("language") language: String = "pt-BR"): TmdbGenreListResponse

    @GET("genre/tv/list")
    suspend fun tvGenreList(@Query("api_key") apiKey: String, @Query("language") language: String = "pt-BR"): TmdbGenreListResponse
}
