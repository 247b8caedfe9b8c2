/*
 * Builds the series details screen for one navigation entry. It reads the series id, category name
 * and source row from the back stack arguments, gets a view model keyed by the series id, starts
 * the first load, and connects the screen's callbacks to the view model, the navigation controller
 * or the player activity. The state collected from the view model drives both what the screen
 * renders and which season the episodes route receives.
 */
package com.telvitor.app.navigation

import android.content.Context

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.telvitor.app.TelvitorApp
import com.telvitor.app.domain.EpisodeItem
import com.telvitor.app.domain.PlaybackContentType
import com.telvitor.app.domain.SeriesItem
import com.telvitor.app.ui.movies.CastMemberUi
import com.telvitor.app.ui.player.PlayerActivity
import com.telvitor.app.ui.series.SeriesDetailsScreen
import com.telvitor.app.ui.series.SeriesDetailsUiState
import com.telvitor.app.ui.series.SeriesDetailsViewModel


internal class SeriesDetailsDestination(
    private val context: Context,
    private val navController: NavHostController,
    private val app: TelvitorApp,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val arguments = backStackEntry.arguments
        // When the arguments bundle is missing, the id falls back to 0, and getInt also returns 0
        // when the key is absent, so a broken route still produces a view model for id 0.
        val seriesId = arguments?.getInt("seriesId") ?: 0
        // Navigation already decodes categoryName and sourceRow; an absent argument stays null and
        // is passed on as null.
        val categoryName = backStackEntry.arguments?.getString("categoryName")
        val sourceRow = backStackEntry.arguments?.getString("sourceRow")
        // The factory is remembered per seriesId, so it is rebuilt only when the id changes;
        // categoryName is captured from the composition that first builds the factory for that id.
        val factory = remember(seriesId) { SeriesDetailsViewModelFactory(seriesId, categoryName, app) }
        // The key "series_<id>" ties the instance to the series id, so the factory runs only when
        // the current store owner holds no view model under that key.
        val viewModel: SeriesDetailsViewModel =
            viewModel(
                key = "series_$seriesId",
                factory = factory,
            )
        val state = viewModel.uiState.collectAsState()
        // Loads the details once when the screen is still in its initial loading state.
        LaunchedEffect(Unit) {
            // Only the Loading state triggers a load, so recomposing or coming back to a screen
            // that already shows content or an error does not fetch again.
            if (state.value is SeriesDetailsUiState.Loading) {
                viewModel.load()
            }
        }
        // One lambda serves both the play-first-episode and play-episode actions; it passes the
        // episode's identity, stream URL and position, plus the decoded categoryName and
        // sourceRow, to PlayerActivity.
        val onPlayEpisode: (EpisodeItem, Long) -> Unit =
            remember(context, categoryName, sourceRow) {
                { episode: EpisodeItem,
                    startPositionMs: Long,
                    ->
                    PlayerActivity.start(
                        context = context,
                        contentId = episode.id,
                        contentType = PlaybackContentType.EPISODE,
                        title = episode.title,
                        streamUrl = episode.playableUrl,
                        seriesId = episode.seriesId,
                        seasonNumber = episode.seasonNumber,
                        episodeNumber = episode.episodeNumber,
                        categoryName = categoryName,
                        sourceRow = sourceRow,
                        startPositionMs = startPositionMs,
                    )
                }
            }
        // Until the state is Content, the season defaults to 1, so "view all" before loading opens
        // season 1.
        val selectedSeasonForNav =
            (state.value as? SeriesDetailsUiState.Content)?.selectedSeason ?: 1
        val onSeasonSelected: (Int) -> Unit =
            remember(viewModel) {
                { season: Int ->
                    viewModel.selectSeason(season)
                }
            }
        // selectedSeasonForNav is part of the remember key, so the lambda is rebuilt after a
        // season change; choosing season 3 makes it navigate to the episodes route for season 3.
        val onViewAllEpisodes: () -> Unit =
            remember(navController, seriesId, selectedSeasonForNav) {
                {
                    navController.navigate(Routes.seriesEpisodes(seriesId, selectedSeasonForNav))
                }
            }
        val onSimilarSeries: (SeriesItem) -> Unit =
            remember(sourceRow, navController, app) {
                { similar: SeriesItem ->
                    // Opening a similar series from a similar series replaces the current screen.
                    if (sourceRow == "Similares") {
                        // Popping before navigating keeps only one similar-series entry on top of
                        // the screen that opened it, so the back stack does not grow with each
                        // hop.
                        navController.popBackStack()
                    }
                    // The category name is looked up through the current session's repository;
                    // when that repository is null, the new route carries a null category.
                    navController.navigate(
                        Routes.seriesDetails(
                            seriesId = similar.id,
                            categoryName =
                                app.catalogRepositoryForCurrentSession()
                                    ?.seriesCategoryNameFor(similar.categoryId),
                            sourceRow = "Similares",
                        ),
                    )
                }
            }
        val onToggleDescription: () -> Unit =
            remember(viewModel) {
                {
                    viewModel.toggleDescriptionExpanded()
                }
            }
        val onToggleFavorite: () -> Unit =
            remember(viewModel) {
                {
                    viewModel.toggleFavorite()
                }
            }
        val onRetry: () -> Unit =
            remember(viewModel) {
                {
                    viewModel.load()
                }
            }
        val onBack: () -> Unit =
            remember(navController) {
                {
                    navController.popBackStack()
                }
            }
        val onRate: (Int) -> Unit =
            remember(viewModel) {
                { rating: Int ->
                    viewModel.rate(rating)
                }
            }
        val onActorSelected: (CastMemberUi) -> Unit =
            remember(navController) {
                { actor: CastMemberUi ->
                    actor.personId?.let {
                        // Cast members without a personId are ignored, and no navigation happens
                        // for them.
                        navController.navigate(
                            Routes.actorFilmography(
                                it,
                                actor.name,
                            ),
                        )
                    }
                }
            }
        val onTrailerSelected: (String) -> Unit =
            remember(navController) {
                { trailerId: String ->
                    navController.navigate(Routes.trailer(trailerId))
                }
            }
        // Both play callbacks receive the same lambda, so playing the first episode behaves
        // exactly like playing any other episode.
        SeriesDetailsScreen(
            state = state.value,
            onWatchClick = onPlayEpisode,
            onEpisodeClick = onPlayEpisode,
            onSeasonSelected = onSeasonSelected,
            onSeeAllEpisodesClick = onViewAllEpisodes,
            onSimilarClick = onSimilarSeries,
            onToggleDescription = onToggleDescription,
            onToggleFavorite = onToggleFavorite,
            onRetry = onRetry,
            onBack = onBack,
            onRate = onRate,
            onCastClick = onActorSelected,
            onTrailerClick = onTrailerSelected,
        )
    }
}
