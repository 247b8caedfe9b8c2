/*
 * Renders the results heading from MomentUiState.Results: the mood's emoji and headline, a note on
 * how the suggestions were picked, and a family-mode line when that flag is set. It only reads
 * state and sends nothing back to the view model.
 */
package com.telvitor.app.ui.moment

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telvitor.app.ui.theme.TelvitorColors

@Composable
internal fun ResultsHeaderItem(results: MomentUiState.Results) {
    Text(
        text = "${results.mood.emoji} ${results.mood.headline}",
        color = TelvitorColors.textPrimary,
        fontSize = 26.sp,
        fontWeight = FontWeight.Bold,
    )
    // Flags are checked in order and the first true one wins. If personalizationOff and fallback
    // are both true, the personalization-off note shows. Personalized counts only when neither is
    // set, and all three false gives the still-learning note.
    val note = when {
        results.result.personalizationOff ->
            "Personalização desligada — estes são destaques do clima escolhido."
        results.result.fallback ->
            "Não deu para personalizar agora — estes são destaques do clima escolhido."
        results.result.personalized ->
            "Uma seleção feita com o que você costuma assistir."
        else ->
            "Ainda estamos conhecendo seu gosto — escolhas populares do clima escolhido."
    }
    Text(
        text = note,
        color = TelvitorColors.textSecondary,
        fontSize = 14.sp,
        modifier = Modifier.padding(top = 4.dp),
    )
    // This line is independent of the note above, so it can appear together with any of the four
    // notes.
    if (results.result.familyMode) {
        androidx.compose.material3.Text(
            text = "\uD83D\uDC68\u200D\uD83D\uDC69\u200D\uD83D\uDC67 Modo família ligado — só sugestões familiares.",
            color = TelvitorColors.goldFocused,
            fontSize = 13.sp,
            modifier = Modifier.padding(top = 2.dp),
        )
    }
}
