/*
 * Shows a modal notice that the device clock is wrong and asks the user to fix the date and time
 * in system settings. The composable requests focus for its single ENTENDI action once on entry,
 * so a D-pad user lands on it immediately. Both that action and any dismiss request from the
 * dialog call the same onDismiss, so the caller decides whether the dialog stays shown.
 */
package com.telvitor.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp

import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens

/**
 * Aviso de data/hora do aparelho incorretas. Pede ao usuário que ajuste
 * o relógio nas configurações do sistema.
 */
@Composable
fun ClockSkewDialog(onDismiss: () -> Unit) {
    // The requester is remembered, so the same instance is attached to the button and targeted by
    // the effect below across recompositions.
    val okFocus = remember { FocusRequester() }

    // Turning off the platform default width lets the Column's fixed 560 dp width take effect;
    // back presses and outside taps reach onDismiss through onDismissRequest.
    androidx.compose.ui.window.Dialog(
        onDismissRequest = onDismiss,
        properties = androidx.compose.ui.window.DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // Keyed on Unit, the effect runs once when the dialog's own content enters composition (where
        // the button's focusRequester is attached), not on every recomposition.
        LaunchedEffect(Unit) { okFocus.requestFocus() }
        Column(
            modifier = Modifier
                .width(560.dp)
                .clip(RoundedCornerShape(TelvitorDimens.radiusField))
                .background(TelvitorColors.surfaceDark)
                .padding(TelvitorDimens.spaceXl),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "Data e hora incorretas",
                color = TelvitorColors.textPrimary,
                style = MaterialTheme.typography.titleLarge,
            )
            Spacer(Modifier.height(TelvitorDimens.spaceS))
            Text(
                text = "O relógio do seu aparelho parece estar errado. " +
                    "Isso impede o carregamento de imagens e conteúdos.\n\n" +
                    "Vá em Configurações do seu aparelho e ajuste a " +
                    "Data e Hora (de preferência para automático).",
                color = TelvitorColors.textPrimary,
                style = MaterialTheme.typography.titleMedium,
            )
            // End arrangement over the full width pushes the single action to the right edge.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = TelvitorDimens.spaceXl),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                // One interaction source is shared by the focus style and clickable, so focus and
                // press state from the click handling drive the visual style; with indication set
                // to null, that style is the only feedback drawn.
                val interactionSource = remember { MutableInteractionSource() }
                val shape = RoundedCornerShape(TelvitorDimens.radiusButton)
                Text(
                    text = "ENTENDI",
                    color = TelvitorColors.goldPrimary,
                    style = MaterialTheme.typography.labelLarge,
                    modifier = Modifier
                        .focusRequester(okFocus)
                        .telvitorFocusStyle(interactionSource, shape)
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            onClick = onDismiss,
                        )
                        .padding(horizontal = TelvitorDimens.spaceM, vertical = TelvitorDimens.spaceS),
                )
            }
        }
    }
}
