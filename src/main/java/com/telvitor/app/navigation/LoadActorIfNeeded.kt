/*
 * Calls the actor view model's loadIfNeeded only while the observed state is still Loading, and
 * leaves any other state as it is.
 */
package com.telvitor.app.navigation

import androidx.compose.runtime.State

import com.telvitor.app.ui.person.ActorFilmographyUiState
import com.telvitor.app.ui.person.ActorFilmographyViewModel

private suspend fun loadActorIfNeeded(actorViewModel: ActorFilmographyViewModel, actorState: State<ActorFilmographyUiState>) {
    if (actorState.value is ActorFilmographyUiState.Loading) {
        actorViewModel.loadIfNeeded()
    }
}
