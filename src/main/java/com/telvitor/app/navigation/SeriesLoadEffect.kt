/*
 * Pairs a series view model with its state holder so a suspend call can start loading; the state
 * is read when the call runs.
 */
package com.telvitor.app.navigation

import androidx.compose.runtime.State
import com.telvitor.app.ui.series.SeriesDetailsUiState
import com.telvitor.app.ui.series.SeriesDetailsViewModel

private class SeriesLoadEffect(
    private val seriesViewModel: SeriesDetailsViewModel,
    private val seriesState: State<SeriesDetailsUiState>
) {
    // Loads the series only while the screen is still in its initial loading state.
    suspend operator fun invoke() {
        val current = seriesState.value
        if (current is SeriesDetailsUiState.Loading) seriesViewModel.load()
    }
}
