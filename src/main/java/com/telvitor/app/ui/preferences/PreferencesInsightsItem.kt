/*
 * Builds the "what the app learned" section of the preferences list from one shared
 * PreferencesUiState. A title is always drawn first. Then exactly one body is shown: a loading
 * text, a notice that personalization is off, a prompt for more data, or one bar per top genre.
 * Two optional lines can follow: the declared genres and the watched, favorites and ratings
 * counts. Every read goes through state.value, so the section redraws whenever that state changes.
 */
package com.telvitor.app.ui.preferences

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class PreferencesInsightsItem(
    private val state: State<PreferencesUiState>,
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        SectionTitle("O que o Telvitor aprendeu")
        // Branch order matters. Loading wins over everything, and the empty-genre prompt appears
        // only when loading is done and personalization is enabled.
        when {
            state.value.loading -> Muted("Carregando...")
            !state.value.enabled ->
                Muted("A personalização está desligada, então nada está sendo usado.")

            state.value.topGenres.isEmpty() ->
                Muted(
                    "Ainda não há dados suficientes. Assista, avalie e adicione títulos à sua lista para as sugestões melhorarem.",
                )

            else ->
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Each entry is split into a name and a score and drawn as one GenreBar, in
                    // list order.
                    state.value.topGenres.forEach { (name, score) -> GenreBar(name, score) }
                }
        }

        // The declared genres also show when personalization is off; only loading hides them.
        if (!state.value.loading && state.value.declared.isNotEmpty()) {
            Muted(
                "Você disse que gosta de: ${state.value.declared.joinToString(", ")}.",
                modifier = Modifier.padding(top = 8.dp),
            )
        }

        // The counts line needs both loaded and enabled state, so the disabled notice is never
        // followed by counts.
        if (!state.value.loading && state.value.enabled) {
            Muted(
                "Baseado em ${state.value.watched} título(s) assistido(s), " +
                    "${state.value.favorites} na sua lista e ${state.value.ratings} avaliação(ões).",
                modifier = Modifier.padding(top = 8.dp),
            )
        }
    }
}
