/*
 * The panel's HTTP client and Retrofit API, built once on first use against
 * AppEnvironment.panelBaseUrl.
 */
package com.telvitor.app.core.network

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NetworkModule {
    val panelHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .dispatcher(SharedHttpResources.dispatcher)
            .connectionPool(SharedHttpResources.connectionPool)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    val panelApi: PanelApi by lazy {
        Retrofit.Builder()
            .baseUrl(AppEnvironment.panelBaseUrl + "/")
            .client(panelHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(PanelApi::class.java)
    }
}
