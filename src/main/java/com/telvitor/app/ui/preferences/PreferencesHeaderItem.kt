/*
 * Renders the heading block of the preferences list: a gold title line, a large headline and an
 * explanatory paragraph. The title and paragraph read from the shared PreferencesUiState, so they
 * recompose when it changes.
 */
package com.telvitor.app.ui.preferences

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telvitor.app.ui.theme.TelvitorColors

@Composable
internal fun LazyItemScope.PreferencesHeaderItem(state: State<PreferencesUiState>) {
    // A blank or whitespace-only profileLabel adds nothing. A label such as "kids" is uppercased
    // into a suffix, so the title ends in "•  PERFIL KIDS".
    val profileSuffix = if (state.value.profileLabel.isNotBlank()) "  •  PERFIL ${state.value.profileLabel.uppercase()}" else ""
    val title = "PREFERÊNCIAS E PRIVACIDADE" + profileSuffix
    Text(title, color = TelvitorColors.goldPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold, letterSpacing = 2.sp)
    Text("Como o Telvitor conhece seu gosto", modifier = Modifier.padding(top = 4.dp), color = TelvitorColors.textPrimary, fontSize = 26.sp, fontWeight = FontWeight.Bold)
    // Only the retention period comes from state; for example, a retentionDays of 30 makes the
    // last sentence read "por até 30 dias".
    val description = "O Telvitor usa o que você assiste, coloca na lista e avalia para sugerir filmes e séries com a sua cara. " +
        "Para montar a sua Home, o servidor recebe um resumo dos seus gêneros favoritos (só pesos e contagens, nunca os títulos que você assistiu), " +
        "e quem escolhe os filmes de cada fileira é o seu aparelho. Além disso vão números de identificação (do aparelho, do título e da sessão), " +
        "nunca nome, senha ou dados da sua conta, e os eventos do Meu Momento ficam guardados por até ${state.value.retentionDays} dias."
    Text(description, modifier = Modifier.padding(top = 8.dp), color = TelvitorColors.textSecondary, fontSize = 14.sp, lineHeight = 20.sp)
}
