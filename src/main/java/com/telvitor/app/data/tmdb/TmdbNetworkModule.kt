/*
 * TMDb's Retrofit API, built once on first use. Its base URL is a setting: the system property
 * telvitor.tmdb.url, defaulting to a server on this machine.
 */
package com.telvitor.app.data.tmdb

import com.telvitor.app.core.network.SharedHttpResources
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object TmdbNetworkModule {
    /** Base URL of the TMDb v3 API, ending in a slash. */
    val baseUrl: String
        get() = (System.getProperty("telvitor.tmdb.url") ?: "http://127.0.0.1:8482/3/").trimEnd('/') + "/"

    val tmdbApi: TmdbApi by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(
                OkHttpClient.Builder()
                    .dispatcher(SharedHttpResources.dispatcher)
                    .connectionPool(SharedHttpResources.connectionPool)
                    .build()
            )
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(TmdbApi::class.java)
    }
}
