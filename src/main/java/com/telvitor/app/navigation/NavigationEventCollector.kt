/*
 * Turns each player navigation event into a details-screen navigation, building the route from the
 * event's id and category name.
 */
package com.telvitor.app.navigation

import androidx.navigation.NavHostController
import com.telvitor.app.ui.player.PlayerNavigationEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * Coletor dos eventos de navegação do player
 * (`OpenMovieDetails`, `OpenSeriesDetails`). Faz `navigate` para a tela de details
 * com `launchSingleTop = true`.
 */
private class NavigationEventCollector(
    private val navController: NavHostController,
) : FlowCollector<PlayerNavigationEvent> {
    override suspend fun emit(value: PlayerNavigationEvent) {
        when (value) {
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
