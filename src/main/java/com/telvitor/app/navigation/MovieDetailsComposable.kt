/*
 * Builds the movie details destination from a back-stack entry: it reads the movie id, category
 * name and source row arguments, gets a per-movie MovieDetailsViewModel from
 * MovieDetailsViewModelFactory, and renders MovieDetailsScreen from that view model's state. The
 * screen's callbacks go either to the view model (load, rate, favorite, description toggle) or to
 * the NavHostController and PlayerActivity. The category name and source row are passed on to
 * playback.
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
import com.telvitor.app.domain.MovieItem
import com.telvitor.app.domain.PlaybackContentType
import com.telvitor.app.ui.movies.MovieDetailsScreen
import com.telvitor.app.ui.movies.MovieDetailsUiState
import com.telvitor.app.ui.movies.MovieDetailsViewModel
import com.telvitor.app.ui.player.PlayerActivity


internal class MovieDetailsComposable(
    private val context: Context,
    private val navController: NavHostController,
    private val app: TelvitorApp,
) {
@Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // A missing argument bundle or key gives movie id 0, which then flows into both the
        // factory and the view model key.
        val movieId = backStackEntry.arguments?.getInt("movieId") ?: 0
        // Navigation already decodes the route's arguments; absent values stay null.
        val categoryName = backStackEntry.arguments?.getString("categoryName")
        val sourceRow = backStackEntry.arguments?.getString("sourceRow")
        // Remember factory — keyed on movieId so viewModel() gets a stable reference
        val factory = remember(movieId) {
            MovieDetailsViewModelFactory(movieId, categoryName, app)
        }
        // Each id gets its own key, so movie 42 maps to "movie_42" and a different movie never
        // shares that instance within the same store owner.
        val movieDetailsViewModel: MovieDetailsViewModel = viewModel(key = "movie_$movieId", factory = factory)
        val uiState = movieDetailsViewModel.uiState.collectAsState()

        // Runs once each time this entry enters composition; the Loading check means a view model
        // that already holds a result or error is not fetched again.
        LaunchedEffect(Unit) {
            if (uiState.value is MovieDetailsUiState.Loading) {
                movieDetailsViewModel.load()
            }
        }

        MovieDetailsScreen(
            uiState = uiState.value,
            onPlay = { movie ->
                PlayerActivity.start(
                    context = context,
                    contentId = movie.id,
                    contentType = PlaybackContentType.MOVIE,
                    title = movie.title,
                    streamUrl = movie.playableUrl,
                    posterUrl = movie.posterUrl,
                    categoryName = categoryName,
                    sourceRow = sourceRow,
                )
            },
            onSimilarMovieClick = { similarMovie: MovieItem ->
                // When opened from the Similares row, the current details entry is replaced.
                if (sourceRow == "Similares") {
                    // From A (opened elsewhere), clicking B pushes B; clicking C on B pops B, then
                    // pushes C, leaving A, C rather than A, B, C.
                    navController.popBackStack()
                }
                val navCategoryName = app.catalogRepositoryForCurrentSession()
                    ?.categoryNameFor(similarMovie.categoryId)
                navController.navigate(
                    Routes.movieDetails(
                        movieId = similarMovie.id,
                        categoryName = navCategoryName,
                        sourceRow = "Similares",
                    )
                )
            },
            onToggleDescriptionExpanded = { movieDetailsViewModel.toggleDescriptionExpanded() },
            onToggleFavorite = { movieDetailsViewModel.toggleFavorite() },
            onRetry = { movieDetailsViewModel.load() },
            onBack = { navController.popBackStack() },
            onRatingSubmit = { score ->
                movieDetailsViewModel.rate(score)
            },
            onCastMemberClick = { cast ->
                cast.personId?.let { personId ->
                    navController.navigate(Routes.actorFilmography(personId.toInt(), cast.name))
                }
            },
            onTrailerClick = { videoKey ->
                navController.navigate(Routes.trailer(videoKey))
            },
        )
    }
}
