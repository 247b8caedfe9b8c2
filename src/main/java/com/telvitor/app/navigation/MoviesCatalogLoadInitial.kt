/*
 * A suspending call that only awaits loadInitial on the given view model.
 */
package com.telvitor.app.navigation

import com.telvitor.app.ui.movies.MoviesCatalogViewModel

internal suspend fun loadMoviesCatalogInitial(moviesCatalogViewModel: MoviesCatalogViewModel) {
    moviesCatalogViewModel.loadInitial()
}
