/*
 * Names the detail screen to open from the player: a movie or a series, by id, with an optional
 * category name; or the season list to show when the player moves to another episode.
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

    data class NextEpisode(val seriesId: Int, val nextSeason: Int) : PlayerNavigationEvent()

    data class PreviousEpisode(val seriesId: Int, val prevSeason: Int) : PlayerNavigationEvent()
}
