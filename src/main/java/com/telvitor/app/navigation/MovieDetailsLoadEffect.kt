/*
 * Triggers the movie-details load only while the UI state is still Loading.
 */
package com.telvitor.app.navigation

import androidx.compose.runtime.State
import com.telvitor.app.ui.movies.MovieDetailsUiState
import com.telvitor.app.ui.movies.MovieDetailsViewModel

/**
 * Efeito da tela de detalhes de filme: chama [MovieDetailsViewModel.load] quando
 * o estado é [MovieDetailsUiState.Loading].
 */
suspend fun movieDetailsLoadEffect(
    vm: MovieDetailsViewModel,
    state: State<MovieDetailsUiState>,
) {
    // The value is read once per call; any other state skips load.
    if (state.value is MovieDetailsUiState.Loading) {
        vm.load()
    }
}
