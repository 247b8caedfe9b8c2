/*
 * Names the detail screen to open from the player: a movie or a series, by id, with an optional
 * category name.
 */
package com.telvitor.app.ui.player

sealed class PlayerNavigationEvent {
    data class OpenMovieDetails(
        val movieId: Int,
        val categoryName: String?
    ) : PlayerNavigationEvent()

    data class OpenSeriesDetails(
        val seriesId: Int,
        val categoryName: String?
    ) : PlayerNavigationEvent()
}
