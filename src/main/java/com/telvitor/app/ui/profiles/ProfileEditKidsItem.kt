/*
 * Shows the kids-profile toggle as a chip that flips the shared kids state, followed by a note on
 * what that mode does and does not cover.
 */
package com.telvitor.app.ui.profiles

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telvitor.app.ui.moment.MomentChip
import com.telvitor.app.ui.theme.TelvitorColors

/** Toggle de perfil infantil + nota. */
internal class ProfileEditKidsItem(private val kids: MutableState<Boolean>) {
    @Composable
    fun LazyItemScope.Content() {
        // While kids is true, the chip appears selected and its label gains ": LIGADO"; each click
        // inverts the current value.
        MomentChip(
            label =
                if (kids.value) "\uD83D\uDC76 Perfil infantil: LIGADO"
                else "\uD83D\uDC76 Perfil infantil",
            selected = kids.value,
            onClick = { kids.value = !kids.value },
        )
        // The note is shown in both states and is capped at 560 dp wide, so long text wraps on
        // wide screens.
        Text(
            text =
                "No perfil infantil as recomendações mostram só conteúdo familiar. " +
                    "Não é controle parental completo: o catálogo e a busca continuam abertos.",
            color = TelvitorColors.textSecondary,
            fontSize = 13.sp,
            modifier = Modifier.padding(top = 6.dp).widthIn(max = 560.dp),
        )
    }
}
