/*
 * Shows the recharge-code screen and picks one of three layouts from uiState. Loading shows a
 * spinner and swallows back presses. Confirmado shows the new due date and moves on by itself
 * after a pause. Every other state shows the code entry form. The typed code lives in local
 * remembered state and reaches the caller only through submit. The caller is expected to move
 * uiState forward in response to onConfirmar.
 */
package com.telvitor.app.ui.recarga

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.telvitor.app.ui.components.TelvitorButton
import com.telvitor.app.ui.components.TelvitorErrorMessage
import com.telvitor.app.ui.components.TelvitorScreen
import com.telvitor.app.ui.components.TelvitorTextField
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens
import kotlinx.coroutines.delay

/**
 * Never changes uiState itself. onEntrarAgora can be reached in two ways, from the ENTRAR button
 * and from the timer in the Confirmado branch.
 */
@Composable
fun RecargaScreen(
    uiState: RecargaUiState,
    onConfirmar: (String) -> Unit,
    onEntrarAgora: () -> Unit,
) {
    // Declared above the when, so the text survives switches between states. After an Error, the
    // field still holds the code that was sent. It is kept with remember, not rememberSaveable, so
    // it is lost when the activity is recreated.
    var codigo by remember { mutableStateOf("") }
    val focusManager = LocalFocusManager.current
    // Remembered so the same requester is attached to the text field on every recomposition.
    val codigoFocusRequester = remember { FocusRequester() }

    // Keyed on Unit, so it runs only when RecargaScreen first enters composition. Coming back to
    // the form after Loading or Error does not request focus again.
    LaunchedEffect(Unit) {
        codigoFocusRequester.requestFocus()
    }

    when (uiState) {
        is RecargaUiState.Loading -> {
            // Back navigation is blocked while the request is in progress.
            BackHandler(enabled = true) {}
            TelvitorScreen {
                RecargaLoadingContent()
            }
        }

        is RecargaUiState.Confirmado -> {
            // Created inside the branch, so each new entry into Confirmado gets a fresh requester.
            val entrarFocusRequester = remember { FocusRequester() }
            // Moves focus to ENTRAR so a key press confirms at once, without navigating to the
            // button first.
            LaunchedEffect(Unit) {
                entrarFocusRequester.requestFocus()
            }
            // Proceeds automatically after a short pause.
            LaunchedEffect(Unit) {
                // The delay is 2500 ms. Because the key is Unit, a new Confirmado value does not
                // restart the timer. If the branch leaves composition before the delay ends, the
                // coroutine is cancelled and onEntrarAgora is not called from here.
                delay(2500)
                onEntrarAgora()
            }
            TelvitorScreen {
                Column(
                    modifier = Modifier
                        .fillMaxWidth(0.6f)
                        .widthIn(
                            min = TelvitorDimens.formMinWidth,
                            max = TelvitorDimens.formMaxWidth,
                        )
                        .padding(vertical = TelvitorDimens.spaceXl),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(TelvitorDimens.spaceM),
                ) {
                    Text(
                        text = "Renovação feita com sucesso!",
                        style = MaterialTheme.typography.titleMedium,
                        color = TelvitorColors.goldPrimary,
                        textAlign = TextAlign.Center,
                    )
                    // vencimentoDisplay is inserted exactly as given, so any date formatting must
                    // happen before it reaches this screen.
                    Text(
                        text = "Seu próximo vencimento é dia: ${uiState.vencimentoDisplay}",
                        style = MaterialTheme.typography.bodyLarge,
                        color = TelvitorColors.textPrimary,
                        textAlign = TextAlign.Center,
                    )
                    TelvitorButton(
                        text = "ENTRAR",
                        onClick = onEntrarAgora,
                        modifier = Modifier
                            .padding(top = TelvitorDimens.spaceS)
                            .focusRequester(entrarFocusRequester),
                    )
                    // A Confirmado state can carry an error text next to the success message. The
                    // text is shown under the button and does not stop the automatic continue.
                    if (uiState.errorMessage != null) {
                        TelvitorErrorMessage(uiState.errorMessage)
                    }
                }
            }
        }

        else -> {
            // This branch covers Error and every state that is neither Loading nor Confirmado.
            TelvitorScreen {
                Column(
                    modifier = Modifier
                        .fillMaxWidth(0.6f)
                        .widthIn(
                            min = TelvitorDimens.formMinWidth,
                            max = TelvitorDimens.formMaxWidth,
                        )
                        .padding(vertical = TelvitorDimens.spaceXl),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(TelvitorDimens.spaceM),
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(text = "🍿", style = MaterialTheme.typography.headlineLarge)
                        Text(
                            text = "TELVITOR",
                            modifier = Modifier.padding(start = 8.dp),
                            style = MaterialTheme.typography.headlineLarge,
                            color = TelvitorColors.goldPrimary,
                        )
                    }
                    Text(
                        text = "Recarregue agora, pelo código de recarga.",
                        style = MaterialTheme.typography.titleMedium,
                        color = TelvitorColors.textPrimary,
                        textAlign = TextAlign.Center,
                    )
                    // The filter runs before the cut. Pasting "12-34 567 890 12" becomes
                    // "1234567890", the first ten digits. The keyboard Done action sends the code
                    // the same way the button does. No minimum length is checked, so an empty or
                    // short code goes to onConfirmar as is.
                    TelvitorTextField(
                        value = codigo,
                        onValueChange = { value ->
                            // Digits only, at most 10 characters.
                            codigo = value.filter { it.isDigit() }.take(10)
                        },
                        label = "Insira o seu código de recarga",
                        modifier = Modifier.fillMaxWidth(),
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Number,
                            imeAction = ImeAction.Done,
                        ),
                        keyboardActions = KeyboardActions(
                            onDone = { submit(focusManager, onConfirmar, codigo) },
                        ),
                        focusRequester = codigoFocusRequester,
                        contentDescription = "Campo de código de recarga",
                    )
                    // Uses the same submit path as the keyboard Done action, so both ways of
                    // sending behave the same.
                    TelvitorButton(
                        text = "RENOVAR",
                        onClick = { submit(focusManager, onConfirmar, codigo) },
                        modifier = Modifier.padding(top = TelvitorDimens.spaceS),
                    )
                    // The message appears under the button while the field keeps the last code, so
                    // the user can fix it and send again.
                    if (uiState is RecargaUiState.Error) {
                        TelvitorErrorMessage(uiState.message)
                    }
                }
            }
        }
    }
}

/**
 * Clears focus before calling onConfirmar. The callback may switch the state to Loading right
 * away, and clearing first closes any open keyboard on the text field before that happens.
 */
private fun submit(
    focusManager: FocusManager,
    onConfirmar: (String) -> Unit,
    codigo: String,
) {
    focusManager.clearFocus()
    onConfirmar(codigo)
}
