/*
 * Shows the series catalog for one navigation destination. It reads the URL-encoded category id
 * and name from the back stack arguments, builds a SeriesCatalogViewModel keyed by that category,
 * and wires the screen's callbacks to the view model and the NavHostController. Loading starts
 * once the route enters composition, and later changes arrive through the uiState flow.
 */
package com.telvitor.app.navigation

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telvitor.app.TelvitorApp
import com.telvitor.app.ui.home.components.HomeNavTab
import com.telvitor.app.ui.moment.KidsPolicy
import com.telvitor.app.ui.series.SeriesCatalogScreen
import com.telvitor.app.ui.series.SeriesCatalogViewModel

internal class SeriesCatalogRoute(
    private val navController: NavHostController,
    private val requirePin: (onVerified: () -> Unit) -> Unit,
    private val onRecarregarClick: () -> Unit,
    private val app: TelvitorApp,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Because enabled is false, this handler never intercepts back, so system back goes to the
        // normal back stack.
        BackHandler(enabled = false) { goToHomeTab(navController) }
        // Navigation already decodes the arguments; a missing argument leaves the value null.
        val initialCategoryId = backStackEntry.arguments?.getString("categoryId")
        val initialCategoryName = backStackEntry.arguments?.getString("categoryName")
        // Keying remember on the category id gives a new category a new factory. The repositories
        // are read when the view model is created. The kids policy provider is passed only for
        // kids profiles, and it falls back to an empty policy.
        val seriesFactory = remember(initialCategoryId) {
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    SeriesCatalogViewModel(
                        app.catalogRepositoryForCurrentSession(),
                        app.catalogIndexRepositoryForCurrentSession(),
                        initialCategoryId, initialCategoryName,
                        kidsPolicyProvider = if (app.currentProfile.kids) {
                            { app.kidsPolicyForCurrentProfile() ?: KidsPolicy(emptySet(), emptySet()) }
                        } else null,
                    ) as T
            }
        }
        // A category id of "12" gives the key "series_catalog_12", and null gives
        // "series_catalog_todos". Each category therefore keeps its own view model in the same
        // store.
        val seriesKey = "series_catalog_${initialCategoryId ?: "todos"}"
        val vm: SeriesCatalogViewModel = viewModel(
            key = seriesKey,
            factory = seriesFactory,
        )
        val state by vm.uiState.collectAsState()
        // Keyed on Unit, this effect runs once each time the route enters composition, not on
        // every recomposition.
        LaunchedEffect(Unit) { vm.loadInitial() }
        SeriesCatalogScreen(
            state = state,
            onNavClick = { tab -> when (tab) {
                HomeNavTab.INICIO -> goToHomeTab(navController)
                HomeNavTab.FILMES -> navController.navigate(Routes.moviesCatalog())
                // The user is already on this tab, so selecting it does nothing.
                HomeNavTab.SERIES -> {}
                HomeNavTab.MINHA_LISTA -> navController.navigate("my_list_stub")
                HomeNavTab.PESQUISA -> navController.navigate("search")
            }},
            onProfileClick = { requirePin { navController.navigate("profile") } },
            onRecarregarClick = onRecarregarClick,
            onSelectCategory = vm::selectCategory,
            onApplyFilter = vm::applyFilter,
            onClearFilters = vm::clearFilters,
            onLanguageChange = vm::applyLanguage,
            onLoadMore = vm::loadMore,
            onSeriesClick = { series->
                val seriesCategoryName = app.catalogRepositoryForCurrentSession()?.seriesCategoryNameFor(series.categoryId)
                navController.navigate(Routes.seriesDetails(series.id, seriesCategoryName, state.selectedCategoryName))
            },
            onScrollPositionChanged = vm::updateScrollPosition,
            title = initialCategoryName?.uppercase() ?: "SÉRIES",
        )
    }
}
