/*
 * The startup screen: the popcorn animation with the phase's caption while the session boots; in
 * ERROR, the message with "Tentar novamente" (focused) and "Voltar ao login".
 */
package com.telvitor.app.ui.bootstrap

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.telvitor.app.ui.components.TelvitorButton
import com.telvitor.app.ui.components.TelvitorErrorMessage
import com.telvitor.app.ui.components.TelvitorOutlineButton
import com.telvitor.app.ui.components.TelvitorScreen
import com.telvitor.app.ui.theme.TelvitorDimens

/**
 * The Column caps its width at the form maximum and spaces its children by spaceM.
 */
@Composable
fun BootstrapScreen(
    uiState: BootstrapUiState,
    onRetry: () -> Unit,
    onBackToLogin: () -> Unit,
    modifier: Modifier = Modifier,
) {
    TelvitorScreen(modifier = modifier) {
        Column(
            modifier = Modifier.widthIn(max = TelvitorDimens.formMaxWidth),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(TelvitorDimens.spaceM),
        ) {
            // Only ERROR swaps the animation for the message and the two buttons; every other
            // phase shows the animation with its caption.
            if (uiState.phase == BootstrapPhase.ERROR) {
                val retryFocus = remember { FocusRequester() }
                // LaunchedEffect runs after this composition is applied, when the focusRequester
                // modifier on the retry button is already attached, so the request lands on it
                // once each time the ERROR branch appears.
                LaunchedEffect(Unit) { retryFocus.requestFocus() }
                // orEmpty hands the message component an empty string when errorMessage is null.
                TelvitorErrorMessage(uiState.errorMessage.orEmpty())
                TelvitorButton(
                    text = "Tentar novamente",
                    onClick = onRetry,
                    modifier = Modifier.focusRequester(retryFocus),
                )
                TelvitorOutlineButton(text = "Voltar ao login", onClick = onBackToLogin)
            } else {
                PopcornBurstAnimation()
                // A phase without a secondary line still composes the caption, with empty text.
                bootstrapCaption(secondaryLineFor(uiState.phase) ?: "")
            }
        }
    }
}
