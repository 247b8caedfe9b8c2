/*
 * Shows the switch for syncing watch progress across devices. It picks one of two subtitles from
 * syncProgress, and a click asks the view model to store the inverted value.
 */
package com.telvitor.app.ui.preferences

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
internal fun LazyItemScope.SyncProgressToggleItem(viewModel: PreferencesViewModel, state: State<PreferencesUiState>) {
    val subtitle = if (state.value.syncProgress) {
        "Ligado — comece num aparelho e continue de onde parou em outro da mesma conta. " +
            "Só o título, a capa e o ponto em que você parou vão ao servidor, nunca o endereço do vídeo."
    } else {
        "Desligado — o \"continuar assistindo\" fica só neste aparelho e a cópia na nuvem foi apagada."
    }
    // The switch value and the subtitle both come from syncProgress, so they always change
    // together when the state updates.
    ToggleRow(
        title = "Continuar assistindo em todos os aparelhos", subtitle = subtitle, value = state.value.syncProgress,
        onToggle = { viewModel.setSyncProgress(!state.value.syncProgress) },
    )
}
