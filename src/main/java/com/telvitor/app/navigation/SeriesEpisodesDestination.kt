/*
 * Builds the series-episodes destination: reads series id and starting season from the back-stack
 * arguments, gets a per-series SeriesEpisodesViewModel, shows its collected uiState in
 * SeriesEpisodesScreen, and sends screen callbacks to the ViewModel, PlayerActivity or the back
 * stack.
 */
package com.telvitor.app.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telvitor.app.TelvitorApp
import com.telvitor.app.domain.PlaybackContentType
import com.telvitor.app.ui.player.PlayerActivity
import com.telvitor.app.ui.series.SeriesEpisodesScreen
import com.telvitor.app.ui.series.SeriesEpisodesViewModel

/** Tela de episódios da série. */
@Composable
fun AnimatedContentScope.SeriesEpisodesDestination(
    backStackEntry: NavBackStackEntry,
    context: Context,
    navController: NavHostController,
    app: TelvitorApp,
) {
    // The elvis fallbacks apply only without an arguments bundle; Bundle.getInt yields 0 for a
    // missing key.
    val seriesId = backStackEntry.arguments?.getInt("seriesId") ?: 0
    val initialSeason = backStackEntry.arguments?.getInt("initialSeason") ?: 1
    // Keying by seriesId gives each series its own ViewModel; the remembered factory is used only
    // when none exists yet for that key.
    val vm: SeriesEpisodesViewModel = viewModel(
        key = "series_episodes_$seriesId",
        factory = remember(seriesId) {
            EpisodesViewModelFactory(seriesId, initialSeason, app)
        },
    )
    val state = vm.uiState.collectAsState()
    // Keyed on Unit, so it runs once on entering composition; it receives the State holder and can
    // read later values.
    LaunchedEffect(Unit) { loadEpisodesIfLoading(vm, state) }
    SeriesEpisodesScreen(
        state = state.value,
        onSeasonSelected = vm::selectSeason,
        onEpisodeClick = { episode, resumePos ->
            PlayerActivity.start(
                context,
                contentId = episode.id,
                contentType = PlaybackContentType.EPISODE,
                title = episode.title,
                streamUrl = episode.playableUrl,
                seriesId = episode.seriesId,
                seasonNumber = episode.seasonNumber,
                episodeNumber = episode.episodeNumber,
                startPositionMs = resumePos,
            )
        },
        onRetry = vm::load,
        onBack = { navController.popBackStack() },
    )
}
