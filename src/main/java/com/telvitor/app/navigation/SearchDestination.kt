/*
 * Shows the search screen inside the navigation host and links its callbacks to navigation. Each
 * call sends system back to the home tab and gets a SearchViewModel through a factory built from
 * the app. It then collects that view model's UI state and asks it once to load trending results.
 * Clicking a result opens movie or series details depending on its content type, and picking a
 * bottom tab goes to the matching route. The profile action only runs through the requirePin
 * callback, which gets the real navigation as its continuation.
 */
package com.telvitor.app.navigation

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telvitor.app.TelvitorApp
import com.telvitor.app.domain.FavoriteContentType
import com.telvitor.app.ui.home.components.HomeNavTab
import com.telvitor.app.ui.search.SearchScreen
import com.telvitor.app.ui.search.SearchViewModel

internal class SearchDestination(
    private val navController: NavHostController,
    private val requirePin: (() -> Unit) -> Unit,
    private val onRecarregarClick: () -> Unit,
    private val app: TelvitorApp
) {
    @Composable
    @Suppress("UNUSED_PARAMETER")
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // System back calls goToHomeTab here instead of the default pop of this entry.
        BackHandler { navController.goToHomeTab() }
        // Remembering keeps one factory across recompositions, and viewModel() only uses it when
        // no SearchViewModel exists yet for the current owner.
        val searchViewModelFactory = remember { SearchViewModelFactory(app) }
        val searchViewModel: SearchViewModel = viewModel(factory = searchViewModelFactory)
        val searchState by searchViewModel.uiState.collectAsState()
        // Keyed on Unit, this runs once each time the destination enters composition, not on every
        // state change.
        LaunchedEffect(Unit) { searchViewModel.loadTrending() }
        SearchScreen(
            uiState = searchState,
            onQueryChange = { searchViewModel.onQueryChanged(it) },
            onTabSelect = { searchViewModel.selectTab(it) },
            onLoadMore = { searchViewModel.loadMore() },
            onResultClick = { result ->
                when (result.contentType) {
                    FavoriteContentType.MOVIE ->
                        navController.navigate(
                            Routes.movieDetails(
                                result.id,
                                fromRoute = "Pesquisa"
                            )
                        )
                    FavoriteContentType.SERIES ->
                        navController.navigate(
                            Routes.seriesDetails(
                                result.id,
                                fromRoute = "Pesquisa"
                            )
                        )
                }
            },
            onNavigate = { tab ->
                when (tab) {
                    HomeNavTab.INICIO -> navController.goToHomeTab()
                    HomeNavTab.FILMES -> navController.navigate(Routes.moviesCatalog())
                    HomeNavTab.SERIES -> navController.navigate(Routes.seriesCatalog())
                    HomeNavTab.MINHA_LISTA -> navController.navigate("my_list_stub")
                    // The search tab is already showing, so choosing it does nothing.
                    HomeNavTab.PESQUISA -> Unit
                }
            },
            onProfileClick = { requirePin { navController.navigate("profile") } },
            onRecarregarClick = onRecarregarClick
        )
    }
}
