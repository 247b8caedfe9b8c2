/*
 * Groups a movie's id, title, playable URL, optional artwork and category, and a label.
 */
package com.telvitor.app.ui.player

data class LegendadoSibling(
    val movieId: Int,
    val title: String,
    val playableUrl: String,
    val posterUrl: String?,
    val backdropUrl: String?,
    val categoryName: String?,
    val label: String
)
