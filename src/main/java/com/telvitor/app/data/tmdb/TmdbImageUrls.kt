/*
 * Full image URLs for TMDb image paths: "<image host>/t/p/<size><path>", on the same host as the
 * API (TmdbNetworkModule.baseUrl). A null or blank path gives null.
 */
package com.telvitor.app.data.tmdb

object TmdbImageUrls {
    private fun url(size: String, path: String?): String? {
        if (path.isNullOrBlank()) return null
        val host = java.net.URI(TmdbNetworkModule.baseUrl).resolve("/").toString().trimEnd('/')
        return "$host/t/p/$size$path"
    }

    fun poster(path: String?): String? = url("w500", path)
    fun backdrop(path: String?): String? = url("w1280", path)
    fun backdropHd(path: String?): String? = url("original", path)
    fun profile(path: String?): String? = url("w185", path)
    fun personHeader(path: String?): String? = url("w300", path)
}
