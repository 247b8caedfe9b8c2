/*
 * Draws the section of preferences controls as three action rows that share the busy flag from the
 * state. All three rows are disabled while busy is true. Editing taste calls onEditTaste directly.
 * Reset and erase only write a PendingAction into the shared pending holder, so nothing is reset
 * or erased here. Any code that reads pending sees RESET or ERASE and decides what happens next.
 */
package com.telvitor.app.ui.preferences

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

internal class PreferencesControlsItem(
    private val onEditTaste: () -> Unit,
    private val state: State<PreferencesUiState>,
    private val pending: MutableState<PendingAction?>,
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        SectionTitle("Seus controles")
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The label depends on declared genres: an empty list offers "Escolher", and any
            // declared genre switches it to "Editar".
            ActionRow(
                title = if (state.value.declared.isEmpty()) "Escolher meus gêneros favoritos" else "Editar meus gêneros favoritos",
                detail = "Diga do que você gosta para as sugestões começarem melhores. Você pode mudar quando quiser.",
                enabled = !state.value.busy,
                onClick = onEditTaste,
            )
            ActionRow(
                title = "Redefinir recomendações",
                detail = "Apaga suas avaliações e o aprendizado até agora. Sua lista e seu histórico continuam.",
                enabled = !state.value.busy,
                onClick = { pending.value = PendingAction.RESET },
            )
            ActionRow(
                title = "Apagar todos os meus dados de uso",
                detail = "Apaga histórico, \"continuar assistindo\", lista, avaliações e tudo o que este aparelho " +
                    "enviou ao servidor: Meu Momento, progresso sincronizado e estatísticas de audiência.",
                enabled = !state.value.busy,
                onClick = { pending.value = PendingAction.ERASE },
                destructive = true,
            )
        }
    }
}
