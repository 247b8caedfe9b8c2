/*
 * Renders the home route and turns every home-screen callback into a navigation call, a player
 * launch or a dialog. Content gets a HomeViewModel from the factory and collects its UI state. It
 * starts a one-shot moment config refresh (the kids PIN offer is profileOnboardingCheck's), then passes the
 * state and callbacks to HomeScreen. The continue-watching flow shares one piece of local state,
 * unavailableSeriesId: playContinueWatching sets it through onUnavailable, and the resume
 * dialog at the end reads it and clears it. Actions that need a PIN go through requirePin as
 * blocks, and the moment entry is offered only while the moment config is enabled.
 */
package com.telvitor.app.navigation

import android.app.Activity
import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.currentStateAsState
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telvitor.app.TelvitorApp
import com.telvitor.app.core.network.ClockSkewMonitor
import com.telvitor.app.data.repository.twoCategoryComboId
import com.telvitor.app.domain.FeaturedContentType
import com.telvitor.app.domain.PlaybackContentType
import com.telvitor.app.ui.components.ClockSkewDialog
import com.telvitor.app.ui.components.ExitConfirmDialog
import com.telvitor.app.ui.home.CURATED_SERIES_CATEGORY_IDS
import com.telvitor.app.ui.home.DRAMA_CATEGORY_ID
import com.telvitor.app.ui.home.DRAMA_ROMANCE_ROW_ID
import com.telvitor.app.ui.home.HomeCardContentType
import com.telvitor.app.ui.home.HomeScreen
import com.telvitor.app.ui.home.HomeViewModel
import com.telvitor.app.ui.home.PENDING_SEE_MORE_FOCUS_ID
import com.telvitor.app.ui.home.ROMANCE_CATEGORY_ID
import com.telvitor.app.ui.home.SERIES_LANCAMENTOS_ROW_ID
import com.telvitor.app.ui.home.components.HomeNavTab
import com.telvitor.app.ui.player.PlayerActivity

/**
 * Content of the home route: wires the home screen callbacks to navigation,
 * playback, PIN-guarded actions and the home dialogs.
 */
internal class HomeRouteContent(
    private val factory: TelvitorViewModelFactory,
    private val app: TelvitorApp,
    private val navController: NavHostController,
    private val context: Context,
    private val requirePin: (() -> Unit) -> Unit,
    private val onRecarregarClick: () -> Unit,
    private val pendingPinSetup: MutableState<(() -> Unit)?>,
) {
    /**
     * Rebuilds the route on each recomposition, so anything that must survive lives in homeVm or
     * in remember-ed locals rather than in plain variables.
     */
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // The factory builds the ViewModel the first time, and later calls for the same
        // ViewModelStoreOwner return that same instance.
        val homeVm: HomeViewModel = viewModel(factory = factory)
        // collectAsState recomposes this route whenever uiState emits, so homeState always
        // reflects the latest value.
        val homeState by homeVm.uiState.collectAsState()
        val homeResumed = entry.lifecycle.currentStateAsState().value.isAtLeast(Lifecycle.State.RESUMED)
        // Config fetch for the moment feature, once per entry into composition (refreshOnce
        // itself fetches only once per process).
        LaunchedEffect(Unit) {
            app.momentConfig.refreshOnce()
        }
        // Drives onMomentClick below, so a config change swaps the callback between a navigation
        // lambda and null without any other wiring.
        val momentEnabled by app.momentConfig.enabled.collectAsState()

        val scope = rememberCoroutineScope()
        // Null means no resume dialog; any id opens the AlertDialog at the end of Content, and
        // that series id becomes the series details route argument.
        var unavailableSeriesId by remember { mutableStateOf<Int?>(null) }

        var showExitConfirm by remember { mutableStateOf(false) }
        BackHandler(enabled = true) { showExitConfirm = true }
        // On confirm, finishAffinity runs only when context is an Activity; for any other Context
        // the safe cast yields null and nothing happens.
        if (showExitConfirm) {
            ExitConfirmDialog(
                onContinue = { showExitConfirm = false },
                onExit = { (context as? Activity)?.finishAffinity() },
            )
        }

        val clockLikelyWrong by ClockSkewMonitor.clockLikelyWrong.collectAsState()
        // The dismissal is remembered only for this composition, so the dialog stays hidden while
        // the monitor keeps reporting a wrong clock and can show again after the route is
        // recreated.
        var clockBannerDismissed by remember { mutableStateOf(false) }
        if (clockLikelyWrong && !clockBannerDismissed) {
            ClockSkewDialog(onDismiss = { clockBannerDismissed = true })
        }

        HomeScreen(
            state = homeState,
            onFeaturedClick = { item ->
                when (item.contentType) {
                    // A featured movie with no playableUrl ignores the click, because let skips
                    // the player launch on null.
                    FeaturedContentType.MOVIE -> {
                        item.playableUrl?.let { url ->
                            PlayerActivity.start(
                                context = context,
                                contentId = item.id,
                                contentType = PlaybackContentType.MOVIE,
                                title = item.title,
                                streamUrl = url,
                                posterUrl = item.posterUrl,
                                backdropUrl = item.backdropUrl,
                                categoryName = item.categoryName,
                                sourceRow = "Hero",
                            )
                        }
                    }
                    // A featured series never plays directly; both click and details open the
                    // series details screen with "Hero" as the source row.
                    FeaturedContentType.SERIES -> {
                        navController.navigate(
                            Routes.seriesDetails(item.id, item.categoryName, "Hero")
                        )
                    }
                }
            },
            onFeaturedDetails = { item ->
                when (item.contentType) {
                    FeaturedContentType.MOVIE -> {
                        navController.navigate(
                            Routes.movieDetails(item.id, item.categoryName, "Hero")
                        )
                    }
                    FeaturedContentType.SERIES -> {
                        navController.navigate(
                            Routes.seriesDetails(item.id, item.categoryName, "Hero")
                        )
                    }
                }
            },
            onCardClick = { card, rowId, sourceRow ->
                homeVm.setPendingCardFocus(rowId, card.id)
                when (card.contentType) {
                    // The card's row and id were saved as the pending focus just before this, so
                    // coming back from details can refocus the same card.
                    HomeCardContentType.MOVIE -> {
                        navController.navigate(
                            Routes.movieDetails(card.id, card.categoryName, sourceRow)
                        )
                    }
                    HomeCardContentType.SERIES -> {
                        navController.navigate(
                            Routes.seriesDetails(card.id, card.categoryName, sourceRow)
                        )
                    }
                }
            },
            onProgressClick = { progress ->
                playContinueWatching(
                    context = context,
                    app = app,
                    scope = scope,
                    progress = progress,
                    onUnavailable = { unavailableSeriesId = it },
                )
            },
            onRowSeeAll = { rowId, rowTitle ->
                // -2 marks the row's "see all" card as the focus target on return
                homeVm.setPendingCardFocus(rowId, PENDING_SEE_MORE_FOCUS_ID)
                when {
                    // This row opens a combined catalog made from two category ids through
                    // twoCategoryComboId, under a fixed title instead of rowTitle.
                    rowId == DRAMA_ROMANCE_ROW_ID -> {
                        navController.navigate(
                            Routes.moviesCatalog(
                                twoCategoryComboId(
                                    DRAMA_CATEGORY_ID,
                                    ROMANCE_CATEGORY_ID,
                                ),
                                "Drama e Romance para Passar o Tempo",
                            )
                        )
                    }
                    // Curated series rows use their row id as the series catalog category, with
                    // the row title as the heading.
                    rowId == SERIES_LANCAMENTOS_ROW_ID ||
                        rowId in CURATED_SERIES_CATEGORY_IDS -> {
                        navController.navigate(
                            Routes.seriesCatalog(rowId, rowTitle)
                        )
                    }
                    // Order matters: TV rows must be matched before the generic tmdb_ branch, so
                    // "tmdb_x_tv" and "tmdb_x_tv_y" open an unfiltered series catalog, while
                    // "tmdb_x" falls through to the unfiltered movies catalog.
                    rowId.startsWith("tmdb_") &&
                        (
                            rowId.endsWith("_tv") ||
                                rowId.contains("_tv_")
                            ) ->
                        navController.navigate(Routes.seriesCatalog(null, null))
                    // Other tmdb_ rows are not local categories, so no id or title is passed; any
                    // remaining row id is used directly as a movie category.
                    rowId.startsWith("tmdb_") ->
                        navController.navigate(Routes.moviesCatalog(null, null))
                    else ->
                        navController.navigate(
                            Routes.moviesCatalog(rowId, rowTitle)
                        )
                }
            },
            onTabSelected = { tab ->
                when (tab) {
                    // Selecting the home tab on the home route needs no navigation.
                    HomeNavTab.INICIO -> Unit
                    HomeNavTab.FILMES ->
                        navController.navigate(Routes.moviesCatalog())
                    HomeNavTab.SERIES ->
                        navController.navigate(Routes.seriesCatalog())
                    HomeNavTab.MINHA_LISTA ->
                        navController.navigate("my_list_stub")
                    HomeNavTab.PESQUISA ->
                        navController.navigate("search")
                }
            },
            onRetry = { homeVm.retry() },
            onRetryRow = { rowId -> homeVm.retryRow(rowId) },
            // Handed down only while home is the resumed destination: the click that sets them
            // (home still composed while leaving) must not consume them before the return.
            pendingFocusCategoryId = homeVm.pendingFocusCategoryId.takeIf { homeResumed },
            pendingFocusMovieId = homeVm.pendingFocusMovieId.takeIf { homeResumed },
            onClearPendingFocus = { homeVm.clearPendingCardFocus() },
            onProfileClick = { requirePin { navController.navigate("profile") } },
            onReconnectClick = onRecarregarClick,
            onScreenVisibilityChanged = { homeVm.setScreenVisible(it) },
            onHeroFocusChanged = { isFocused -> homeVm.setHeroFocused(isFocused) },
            onPreviousHeroRequested = { homeVm.goToPreviousHero() },
            onNextHeroRequested = { homeVm.goToNextHero() },
            loadMovieDetails = { id -> homeVm.loadMovieDetails(id) },
            onMomentClick = if (momentEnabled) {
                { navController.navigate("moment") }
            } else {
                // While momentEnabled is false the callback is null rather than an empty lambda.
                null
            },
        )
        // Every button and the outside dismiss clear unavailableSeriesId first so the dialog
        // closes; only Continuar then navigates to the series details for the captured series id.
        unavailableSeriesId?.let { seriesId ->
            AlertDialog(
                onDismissRequest = { unavailableSeriesId = null },
                confirmButton = {
                    TextButton(
                        onClick = {
                            unavailableSeriesId = null
                            navController.navigate(Routes.seriesDetails(seriesId, sourceRow = "Continue Assistindo"))
                        },
                    ) {
                        Text("Continuar")
                    }
                },
                dismissButton = {
                    TextButton(onClick = { unavailableSeriesId = null }) {
                        Text("Cancelar")
                    }
                },
                title = { Text("Continuar assistindo") },
                text = { Text("Deseja continuar este conteúdo?") },
            )
        }
    }
}
