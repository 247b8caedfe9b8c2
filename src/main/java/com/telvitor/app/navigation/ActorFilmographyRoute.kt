/*
 * Opens an actor's filmography screen from navigation arguments: a person id plus a URL-encoded
 * name and profile path. It builds an ActorFilmographyViewModel scoped to that person and starts
 * one load while the state is Idle. The screen receives callbacks that switch tabs, retry, go
 * back, or open a movie or series details screen tagged with the origin "Filmografia".
 */
package com.telvitor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telvitor.app.TelvitorApp
import com.telvitor.app.ui.person.ActorFilmographyScreen
import com.telvitor.app.ui.person.ActorFilmographyUiState
import com.telvitor.app.ui.person.ActorFilmographyViewModel
import com.telvitor.app.ui.person.FilmographyItemUi
import com.telvitor.app.ui.person.FilmographyMediaType
import com.telvitor.app.ui.person.FilmographyTab

internal class ActorFilmographyRoute(
    private val navController: NavHostController,
    private val app: TelvitorApp,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // A missing argument falls back to 0, so the ViewModel key becomes "actor_0".
        val personId = backStackEntry.arguments?.getInt("personId") ?: 0
        // Navigation already decodes the arguments; a missing name becomes an empty string.
        val name = backStackEntry.arguments?.getString("name").orEmpty()
        // Unlike the name, a missing profile path stays null and is passed through as null.
        val profilePath = backStackEntry.arguments?.getString("profilePath")
        // The factory is rebuilt only when personId changes, so it keeps the name and path read on
        // the first composition for that id.
        val factory = remember(personId) { ActorFilmographyViewModelFactory(personId, name, profilePath, app) }
        // Throws IllegalStateException with this message when no store owner is in scope.
        val storeOwner = checkNotNull(LocalViewModelStoreOwner.current) {
            "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
        }
        // Keyed by person so each actor gets its own ViewModel instance
        val model = viewModel<ActorFilmographyViewModel>(
            viewModelStoreOwner = storeOwner,
            key = "actor_$personId",
            factory = factory
        )
        // Recomposes the screen on every new uiState emission.
        val uiState = model.uiState.collectAsState()
        // Keyed on Unit, this runs once each time the route enters composition, and it loads only
        // from Loading, so a cached ViewModel that already holds data is not reloaded.
        LaunchedEffect(key1 = Unit, block = {
            when (uiState.value) {
                is ActorFilmographyUiState.Loading -> model.loadIfNeeded()
                else -> Unit
            }
        })
        // Remembered per model so the screen gets the same lambda instance across recompositions.
        val onTabSelected: (FilmographyTab) -> Unit = remember(key1 = model) {
            { tab: FilmographyTab ->
                model.selectTab(tab)
            }
        }
        // Items without a localId ignore the click; otherwise the media type picks the details
        // route.
        val onItemClick: (FilmographyItemUi) -> Unit = remember(key1 = navController) {
            { item: FilmographyItemUi ->
                item.localId?.let { localId ->
                    when (item.mediaType) {
                        FilmographyMediaType.MOVIE -> {
                            navController.navigate(
                                route = Routes.movieDetails(
                                    movieId = localId,
                                    sourceRow = "Filmografia"
                                )
                            )
                        }
                        FilmographyMediaType.SERIES -> {
                            navController.navigate(
                                route = Routes.seriesDetails(
                                    seriesId = localId,
                                    sourceRow = "Filmografia"
                                )
                            )
                        }
                    }
                }
            }
        }
        // Stable per model so the retry button does not force recomposition.
        val onRetry: () -> Unit = remember(key1 = model) {
            { model.retry() }
        }
        val onBack: () -> Unit = remember(key1 = navController) {
            { navController.popBackStack() }
        }
        ActorFilmographyScreen(
            state = uiState.value,
            onSelectTab = onTabSelected,
            onItemClick = onItemClick,
            onRetry = onRetry,
            onBack = onBack
        )
    }
}
