/*
 * Hosts the "My List" screen as a navigation destination. MyListViewModelFactory builds MyListViewModel,
 * and its collected uiState feeds MyListScreen. Tab, profile, favorite and history clicks become
 * navController routes. System back always goes to the home tab. A continue-watching play that
 * cannot resolve its episode stores the series id in remembered state. While the id is non-null,
 * an AlertDialog offers the series details. Every way of closing the dialog sets the id back to null.
 */
package com.telvitor.app.navigation

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.telvitor.app.TelvitorApp
import com.telvitor.app.domain.Favorite
import com.telvitor.app.domain.FavoriteContentType
import com.telvitor.app.domain.PlaybackProgress
import com.telvitor.app.domain.WatchHistoryItem
import com.telvitor.app.ui.home.components.HomeNavTab
import com.telvitor.app.ui.mylist.MyListScreen
import com.telvitor.app.ui.mylist.MyListViewModel

@Composable
internal fun MyListDestination(
    navController: NavHostController,
    requirePin: (afterValidation: () -> Unit) -> Unit,
    onRecarregarClick: () -> Unit,
    context: Context,
    app: TelvitorApp,
) {
    // Back never pops the stack from here; it always switches to the home tab.
    BackHandler {
        goToHomeTab(navController)
    }
    // remember keeps one factory across recompositions. viewModel() returns the existing instance
    // for this owner, so the factory only matters on first creation.
    val myListFactory = remember { MyListViewModelFactory(app) }
    val myListViewModel = viewModel<MyListViewModel>(factory = myListFactory)
    val myListState by myListViewModel.uiState.collectAsState()
    // This scope is cancelled when the composable leaves composition, so work launched by
    // playContinueWatching does not outlive this screen.
    val coroutineScope = rememberCoroutineScope()
    // This series id alone decides whether the unavailable-episode dialog below is shown: null
    // hides it, and a value shows it for that series.
    val unavailableSeriesId = remember { mutableStateOf<Int?>(null) }

    // Profile access goes through requirePin, so the profile route is navigated only inside its
    // after-validation callback.
    MyListScreen(
        state = myListState,
        onNavClick = { tab: HomeNavTab ->
            when (tab) {
                HomeNavTab.INICIO -> goToHomeTab(navController)
                HomeNavTab.FILMES -> navController.navigate(Routes.moviesCatalog())
                HomeNavTab.SERIES -> navController.navigate(Routes.seriesCatalog())
                // The user is already on My List, so this tab is a no-op rather than pushing a
                // duplicate destination.
                HomeNavTab.MINHA_LISTA -> Unit
                HomeNavTab.PESQUISA -> navController.navigate("search")
            }
        },
        onProfileClick = { requirePin { navController.navigate("profile") } },
        onRefreshClick = onRecarregarClick,
        onContinueWatchingClick = { p: PlaybackProgress ->
            playContinueWatching(context, app, coroutineScope, p) { seriesId ->
                unavailableSeriesId.value = seriesId
            }
        },
        onFavoriteClick = { favorite: Favorite ->
            when (favorite.contentType) {
                // Favorites open the movie or series details route with the origin "Meus
                // Favoritos"; the contentId is passed through unchanged.
                FavoriteContentType.MOVIE -> navController.navigate(
                    Routes.movieDetails(favorite.contentId, sourceRow = "Meus Favoritos")
                )

                FavoriteContentType.SERIES -> navController.navigate(
                    Routes.seriesDetails(favorite.contentId, sourceRow = "Meus Favoritos")
                )
            }
        },
        onHistoryClick = { item: WatchHistoryItem ->
            when (item.contentType) {
                // History entries use the same details routes as favorites, differing only in the
                // "Histórico" origin.
                FavoriteContentType.MOVIE -> navController.navigate(
                    Routes.movieDetails(item.contentId, sourceRow = "Histórico")
                )

                FavoriteContentType.SERIES -> navController.navigate(
                    Routes.seriesDetails(item.contentId, sourceRow = "Histórico")
                )
            }
        },
        onClearAll = { myListViewModel.clearAll() },
    )
    // seriesId captures the current non-null value, so the details button gets a stable Int even
    // though the state can be reset.
    unavailableSeriesId.value?.let { seriesId ->
        val dismiss = remember { { unavailableSeriesId.value = null } }
        // Dismissing outside the dialog, opening the details and "Fechar" all clear the id, so the
        // dialog closes whichever path is taken.
        AlertDialog(
            onDismissRequest = dismiss,
            confirmButton = { navController.SeriesContinueButton(seriesId, unavailableSeriesId) },
            dismissButton = { UnavailableDismissButton(unavailableSeriesId) },
            title = { Text("Episódio indisponível", color = MaterialTheme.colorScheme.onSurface) },
            text = { Text("Não foi possível abrir este episódio agora.", color = MaterialTheme.colorScheme.onSurfaceVariant) },
        )
    }
}
