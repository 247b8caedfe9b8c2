/*
 * Forwards every emitted Continue watching list to the view model, storing it first and then
 * patching it into Home content when that is showing.
 */
package com.telvitor.app.ui.home

import com.telvitor.app.domain.PlaybackProgress
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/** Keeps Continue watching current: stores the latest list and copies it into the shown Home content. */
internal class HomeContinueWatchingCollector(
    private val viewModel: HomeViewModel,
) : FlowCollector<List<PlaybackProgress>> {
    override suspend fun emit(value: List<PlaybackProgress>) {
        viewModel.latestContinueWatching = value
        // Any state other than Content comes back unchanged, so only the stored copy receives the
        // list.
        viewModel._uiState.update { state ->
            if (state is HomeUiState.Content) state.copy(continueWatching = value) else state
        }
    }
}
