/*
 * Holds the display data for one home card; only id, title and posterUrl must be given, and
 * contentType defaults to MOVIE.
 */
package com.telvitor.app.ui.home

data class MovieCardUi(
    val id: Int,
    val title: String,
    val posterUrl: String?,
    val playableUrl: String? = null,
    val categoryName: String? = null,
    val contentType: HomeCardContentType = HomeCardContentType.MOVIE,
    val rating: Double? = null,
    val backdropUrl: String? = null,
    val genreLabel: String? = null,
)
