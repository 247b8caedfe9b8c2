/*
 * Shows the master personalization switch, whose subtitle tracks the enabled flag and whose click
 * asks the view model to flip it.
 */
package com.telvitor.app.ui.preferences

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

@Composable
internal fun LazyItemScope.PersonalizationToggleItem(viewModel: PreferencesViewModel, state: State<PreferencesUiState>, firstFocus: FocusRequester) {
    val subtitle = if (state.value.enabled) {
        "Ligado — Home, banner, busca e Meu Momento usam o seu gosto."
    } else {
        "Desligado — o app não aprende nem envia eventos; você vê o catálogo padrão."
    }
    // The firstFocus requester is attached to this row, so whoever holds it can move focus here.
    // onToggle reads state.value when clicked, so it negates the current flag rather than the one
    // seen at composition.
    ToggleRow(
        title = "Recomendações personalizadas", subtitle = subtitle, value = state.value.enabled,
        onToggle = { viewModel.setEnabled(!state.value.enabled) }, modifier = Modifier.focusRequester(firstFocus),
    )
}
