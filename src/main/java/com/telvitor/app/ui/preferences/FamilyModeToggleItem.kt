/*
 * Shows the family-mode switch, whose title and subtitle depend on both kidsProfile and
 * familyMode. Clicks reach the view model only outside kids profiles.
 */
package com.telvitor.app.ui.preferences

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
internal fun LazyItemScope.FamilyModeToggleItem(viewModel: PreferencesViewModel, state: State<PreferencesUiState>) {
    val title = if (state.value.kidsProfile) "Modo família (perfil infantil)" else "Modo família"
    // kidsProfile is tested first, so a kids profile shows the always-on text even when familyMode
    // is false. Otherwise familyMode chooses between the on and off descriptions.
    val subtitle = if (state.value.kidsProfile) {
        "Sempre ligado neste perfil infantil: as recomendações, a Home, os catálogos e a busca mostram só conteúdo familiar."
    } else if (state.value.familyMode) {
        "Ligado — Meu Momento, \"Escolhidos para você\" e \"Você também pode gostar\" só sugerem conteúdo familiar. Não bloqueia o catálogo, a busca nem o player."
    } else {
        "Desligado. Quando ligado, as recomendações só mostram conteúdo familiar (não é controle parental: o catálogo e a busca continuam abertos)."
    }
    // The displayed value is still familyMode, not kidsProfile, so the switch shows whatever that
    // flag currently holds.
    ToggleRow(
        title = title, subtitle = subtitle, value = state.value.familyMode,
        // Kids profiles keep family mode locked, so the toggle does nothing there.
        onToggle = { if (!state.value.kidsProfile) viewModel.setFamilyMode(!state.value.familyMode) },
    )
}
