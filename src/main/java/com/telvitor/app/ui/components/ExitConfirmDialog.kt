/*
 * Shows a fixed-width dialog asking whether to leave the app, with a keep-watching button and an
 * exit button. ExitConfirmDialog builds the layout and creates a focus requester, hands it to the
 * continue button, then requests focus once so that button starts focused. ExitDialogButton
 * renders each choice as clickable text that shares one interaction source with the project's
 * focus style. Only the exit button calls onExit; dismissing the dialog counts as continuing.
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens

@Composable
fun ExitConfirmDialog(
    onContinue: () -> Unit,
    onExit: () -> Unit,
    title: String? = "Sair",
    message: String = "Tem certeza que deseja sair do aplicativo?"
) {
    // Remembered so the same requester survives recomposition and stays bound to the continue
    // button's modifier.
    val continueFocusRequester = remember { FocusRequester() }

    // Back presses and outside taps go to onContinue, so leaving needs an explicit press of the
    // exit button; turning off the platform default width lets the fixed 560.dp width below take
    // effect.
    Dialog(
        onDismissRequest = onContinue,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // Give initial focus to the "continue" button when the dialog opens: the effect runs in the
        // dialog's own content, where the button's requester is attached.
        LaunchedEffect(Unit) {
            continueFocusRequester.requestFocus()
        }
        // Clip comes before background so the fill is rounded, and padding comes last so it insets
        // the content inside that fill.
        Column(
            modifier = Modifier
                .width(560.dp)
                .clip(RoundedCornerShape(TelvitorDimens.radiusField))
                .background(TelvitorColors.surfaceDark)
                .padding(TelvitorDimens.spaceXl),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A null title drops both the heading and its spacer, so the message starts at the top
            // edge.
            title?.let {
                Text(
                    text = it,
                    color = TelvitorColors.textPrimary,
                    style = MaterialTheme.typography.titleLarge
                )
                Spacer(modifier = Modifier.height(TelvitorDimens.spaceS))
            }

            Text(
                text = message,
                color = TelvitorColors.textPrimary,
                style = MaterialTheme.typography.titleMedium
            )

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = TelvitorDimens.spaceXl),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // This is the only button given the requester, so it is the one that gets initial
                // focus; SpaceBetween puts it at the left edge and the exit button at the right.
                ExitDialogButton(
                    text = "CONTINUAR ASSISTINDO",
                    color = TelvitorColors.goldPrimary,
                    onClick = onContinue,
                    requester = continueFocusRequester
                )

                ExitDialogButton(
                    text = "SAIR",
                    color = TelvitorColors.error,
                    onClick = onExit
                )
            }
        }
    }
}

@Composable
private fun ExitDialogButton(
    text: String,
    color: Color,
    onClick: () -> Unit,
    requester: FocusRequester? = null
) {
    // One source is passed to both the focus style and clickable, so the style sees the click's
    // interactions; the indication is null, so no default press effect is drawn.
    val interactionSource = remember { MutableInteractionSource() }
    val shape = RoundedCornerShape(TelvitorDimens.radiusButton)

    Text(
        text = text,
        modifier = Modifier
            .then(if (requester != null) Modifier.focusRequester(requester) else Modifier)
            .telvitorFocusStyle(interactionSource, shape)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
            .padding(
                horizontal = TelvitorDimens.spaceM,
                vertical = TelvitorDimens.spaceS
            ),
        color = color,
        style = MaterialTheme.typography.labelLarge
    )
}
