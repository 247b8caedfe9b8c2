/*
 * Creates a MovieDetailsViewModel for one movie, wiring in repositories taken from the application
 * object.
 */
package com.telvitor.app.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.telvitor.app.TelvitorApp
import com.telvitor.app.ui.movies.MovieDetailsViewModel

class MovieDetailsViewModelFactory(
    private val movieId: Int,
    private val movieCategoryName: String?,
    private val app: TelvitorApp,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return MovieDetailsViewModel(
            movieId = movieId,
            initialCategoryName = movieCategoryName,
            catalogRepository = app.catalogRepositoryForCurrentSession(),
            catalogIndexRepository = app.catalogIndexRepositoryForCurrentSession(),
            favoriteRepository = app.favoriteRepository,
            tmdbRepository = app.tmdbRepository,
            ratingRepository = app.ratingRepository,
            tasteLoader = app.tasteLoaderForCurrentSession(),
        ) as T
    }
}
