/*
 * Shows the movies catalog for the category named in the route arguments. It gets a ViewModel by a
 * key built from that category, collects the ViewModel's state for the screen, and sends screen
 * events either to the ViewModel or to navigation. Back and the home tab both lead to the home
 * tab.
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
import com.telvitor.app.ui.home.components.HomeNavTab
import com.telvitor.app.ui.movies.MoviesCatalogScreen
import com.telvitor.app.ui.movies.MoviesCatalogViewModel

@Composable
internal fun AnimatedContentScope.MoviesCatalogDestination(
    backStackEntry: NavBackStackEntry,
    navController: NavHostController,
    requirePin: (() -> Unit) -> Unit,
    onRecarregarClick: () -> Unit,
    app: TelvitorApp
) {
    // Remembered per navController, so the back handler keeps the same lambda across
    // recompositions.
    val goHome = remember(navController) { { goToHomeTab(navController) } }
    // Intercepts system back, so it always goes to the home tab instead of the previous back-stack
    // entry.
    BackHandler { goHome() }
    // Navigation already decodes the route's arguments.
    val categoryId = backStackEntry.arguments?.getString("categoryId")
    val categoryName = backStackEntry.arguments?.getString("categoryName")
    // A fábrica só é recriada quando a categoria inicial muda.
    val moviesFactory = remember(categoryId) {
        MoviesCatalogFactory(app, categoryId, categoryName)
    }
    // For example, categoryId "acao" gives "movies_catalog_acao" and null gives
    // "movies_catalog_todos". Each starting category therefore keeps its own ViewModel, and the
    // factory runs only when no ViewModel exists yet for that key.
    val moviesDestKey = "movies_catalog_${categoryId ?: "todos"}"
    val moviesVm = viewModel<MoviesCatalogViewModel>(
        key = moviesDestKey,
        factory = moviesFactory
    )
    val state by moviesVm.uiState.collectAsState()
    // Keyed on Unit, so loadInitial runs once each time this destination enters composition,
    // not on recompositions.
    LaunchedEffect(Unit) {
        moviesVm.loadInitial()
    }
    // Category and filter choices go to the ViewModel and leave the route unchanged, so the key
    // and title keep the starting category. Movie clicks pass the movie's category name,
    // which is null without a session repository, along with the currently selected category name.
    MoviesCatalogScreen(
        state = state,
        onNavClick = { tab ->
            when (tab) {
                HomeNavTab.INICIO -> goToHomeTab(navController)
                // The user is already on the movies catalog, so choosing this tab does nothing.
                HomeNavTab.FILMES -> {}
                HomeNavTab.SERIES -> navController.navigate(Routes.seriesCatalog())
                HomeNavTab.MINHA_LISTA -> navController.navigate("my_list_stub")
                HomeNavTab.PESQUISA -> navController.navigate("search")
            }
        },
        onProfileClick = {
            requirePin { navController.navigate("profile") }
        },
        onRecarregarClick = onRecarregarClick,
        onSelectCategory = { id, name -> moviesVm.selectCategory(id, name) },
        onApplyFilter = { category, country, userRating, popularityMin ->
            moviesVm.applyFilter(category, country, userRating, popularityMin)
        },
        onClearFilters = { moviesVm.clearFilters() },
        onLanguageChange = { moviesVm.applyLanguage(it) },
        onLoadMore = { moviesVm.loadMore() },
        onMovieClick = { movie ->
            navController.navigate(
                Routes.movieDetails(
                    movie.id,
                    app.catalogRepositoryForCurrentSession()?.categoryNameFor(movie.categoryId),
                    state.selectedCategoryName
                )
            )
        },
        onScrollPositionChanged = { i, o -> moviesVm.updateScrollPosition(i, o) },
        title = categoryName?.uppercase() ?: "FILMES"
    )
}
