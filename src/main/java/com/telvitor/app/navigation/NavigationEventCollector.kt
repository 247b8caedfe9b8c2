/*
 * Turns each player navigation event into a navigation: a details screen, built from the event's
 * id and category name, or the season list of the next or previous episode's season.
 */
package com.telvitor.app.navigation

import androidx.navigation.NavHostController
import com.telvitor.app.ui.player.PlayerNavigationEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * Coletor dos eventos de navegação do player
 * (`OpenMovieDetails`, `OpenSeriesDetails`, `NextEpisode`, `PreviousEpisode`). Faz `navigate` para a
 * tela de details, ou para a lista de episódios da temporada, com `launchSingleTop = true`.
 */
internal class NavigationEventCollector(
    private val navController: NavHostController,
) : FlowCollector<PlayerNavigationEvent> {
    override suspend fun emit(value: PlayerNavigationEvent) {
        when (value) {
            is PlayerNavigationEvent.NextEpisode -> {
                navController.navigate(Routes.seriesEpisodes(value.seriesId, value.nextSeason)) {
                    popUpTo("home") { inclusive = false }
                    launchSingleTop = true
                    restoreState = false
                }
            }
            is PlayerNavigationEvent.PreviousEpisode -> {
                navController.navigate(Routes.seriesEpisodes(value.seriesId, value.prevSeason)) {
                    popUpTo("home") { inclusive = false }
                    launchSingleTop = true
                    restoreState = false
                }
            }
            is PlayerNavigationEvent.OpenMovieDetails ->
                navController.navigate(Routes.movieDetails(value.movieId, value.categoryName)) {
                    // launchSingleTop stops a repeated event from stacking a second copy of a
                    // details destination that is already on top of the back stack.
                    launchSingleTop = true
                }
            is PlayerNavigationEvent.OpenSeriesDetails ->
                navController.navigate(Routes.seriesDetails(value.seriesId, value.categoryName)) {
                    launchSingleTop = true
                }
        }
    }
}
