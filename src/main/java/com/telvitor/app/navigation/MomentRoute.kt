/*
 * Shows the moment screen and routes its two card actions. Play starts PlayerActivity directly for
 * a movie with a usable URL, and otherwise navigates to movie or series details. Open never plays and only
 * picks movie or series details by type. Every navigation tags its source as "Meu Momento". The
 * context is used only to launch the player.
 */
package com.telvitor.app.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telvitor.app.domain.PlaybackContentType
import com.telvitor.app.ui.moment.MomentContentType
import com.telvitor.app.ui.moment.MomentScreen
import com.telvitor.app.ui.moment.MomentViewModel
import com.telvitor.app.ui.player.PlayerActivity

internal class MomentRoute(
    private val factory: TelvitorViewModelFactory,
    private val navController: NavHostController,
    private val context: Context
) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Created through the shared factory, then handed to the screen.
        val viewModel = viewModel<MomentViewModel>(factory = factory)
        MomentScreen(
            onBack = { navController.popBackStack() },
            onPlay = { card ->
                val candidate = card.candidate
                val playableUrl = candidate.playableUrl
                if (candidate.type == MomentContentType.MOVIE && playableUrl != null && !playableUrl.isBlank()) {
                    // Reached only for a MOVIE whose playableUrl is non-null and not blank. The
                    // poster comes from the candidate, while the backdrop comes from the card.
                    PlayerActivity.start(context, candidate.id, PlaybackContentType.MOVIE, candidate.title, playableUrl, posterUrl = candidate.posterUrl, backdropUrl = card.backdropUrl, categoryName = candidate.categoryName, sourceRow = "Meu Momento")
                } else {
                    // Taken when the type is not MOVIE, or when the URL is null or blank.
                    navController.navigate(if (candidate.type == MomentContentType.MOVIE) Routes.movieDetails(candidate.id, candidate.categoryName, "Meu Momento") else Routes.seriesDetails(candidate.id, candidate.categoryName, "Meu Momento"))
                }
            },
            onOpen = { card ->
                val candidate = card.candidate
                if (candidate.type == MomentContentType.MOVIE) {
                    // The id and category pass through unchanged into the details route.
                    navController.navigate(Routes.movieDetails(candidate.id, candidate.categoryName, "Meu Momento"))
                } else {
                    navController.navigate(Routes.seriesDetails(candidate.id, candidate.categoryName, "Meu Momento"))
                }
            },
            momentViewModel = viewModel
        )
    }
}
