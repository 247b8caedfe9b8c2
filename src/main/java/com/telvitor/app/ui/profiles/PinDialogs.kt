/*
 * Shows two dialogs for a 4-digit PIN entered with a TV remote: one checks a PIN, with lockout and
 * a password-based reset, and the other asks for a new PIN twice. Both use a shared keypad that
 * keeps no state of its own. Each dialog holds the digits string, passes it in, and gets every
 * edit back through onKey and the finished code through onComplete. Each dialog also owns a
 * FocusRequester tied to the "5" key and requests it from a LaunchedEffect, so the D-pad starts in
 * the middle of the grid. Any keypress clears the current error message.
 */
package com.telvitor.app.ui.profiles

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.telvitor.app.data.profile.PinGuard
import com.telvitor.app.ui.components.TelvitorTextField
import com.telvitor.app.ui.moment.MomentButton
import com.telvitor.app.ui.theme.TelvitorColors

/**
 * Teclado numérico na TV (D-pad) para PIN de 4 dígitos.
 */
@Composable
private fun PinPad(digits: String, onKey: (String) -> Unit, onComplete: (String) -> Unit, padFocus: FocusRequester) {
    // Draws four progress dots. Dot i is gold when i < digits.length, so with "12" dots 0 and 1
    // are gold and dots 2 and 3 are dim.
    Row(
        modifier = Modifier.padding(vertical = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        repeat(4) { i ->
            Box(
                Modifier.size(16.dp).background(
                    if (i < digits.length) TelvitorColors.goldPrimary else Color.White.copy(alpha = 0.25f),
                    CircleShape,
                )
            )
        }
    }
    // The bottom row puts the backspace and clear keys beside 0. The label string itself is what
    // onClick matches on to pick the action.
    val rows = listOf(
        listOf("1", "2", "3"),
        listOf("4", "5", "6"),
        listOf("7", "8", "9"),
        listOf("⌫", "0", "C"),
    )
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        rows.forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                row.forEach { label ->
                    PadKey(
                        label = label,
                        onClick = {
                            when {
                                // Backspace on an empty string stays empty, because dropLast(1) on
                                // "" returns "".
                                label == "⌫" -> onKey(digits.dropLast(1))
                                label == "C" -> onKey("")
                                // Digit keys are ignored once four digits are held. This caps the
                                // entry and makes onComplete fire only when the fourth digit
                                // arrives.
                                digits.length < 4 -> {
                                    val next = digits + label
                                    onKey(next)
                                    // onComplete runs after onKey has stored the full code. A
                                    // caller that resets digits inside onComplete, as both dialogs
                                    // do on failure, therefore overrides the four-digit value just
                                    // set.
                                    if (next.length == 4) onComplete(next)
                                }
                            }
                        },
                        modifier = if (label == "5") Modifier.focusRequester(padFocus) else Modifier,
                    )
                }
            }
        }
    }
}

@Composable
private fun PadKey(label: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The same remembered source is passed to clickable, so collectIsFocusedAsState sees the focus
    // events that clickable emits.
    val source = remember { MutableInteractionSource() }
    val focused by source.collectIsFocusedAsState()
    val shape = RoundedCornerShape(10.dp)
    // With indication = null there is no ripple. Focus shows only through the border, which
    // changes from 1 dp translucent white to 3 dp gold.
    Box(
        modifier
            .size(width = 72.dp, height = 52.dp)
            .border(if (focused) 3.dp else 1.dp, if (focused) TelvitorColors.goldFocused else Color.White.copy(alpha = 0.20f), shape)
            .background(TelvitorColors.surfaceDark, shape)
            .clickable(interactionSource = source, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { Text(label, color = TelvitorColors.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold) }
}

/**
 * Verificação do PIN. [verify] devolve o [PinGuard.Result]; sucesso chama [onSuccess].
 * "Esqueci o PIN" pede a senha da conta e, se correta, chama [onForgotReset].
 */
@Composable
fun PinVerifyDialog(
    title: String,
    verify: (String) -> PinGuard.Result,
    verifyAccountPassword: (String) -> Boolean,
    onForgotReset: () -> Unit,
    onSuccess: () -> Unit,
    onDismiss: () -> Unit,
) {
    var digits by remember { mutableStateOf("") }
    var message by remember { mutableStateOf<String?>(null) }
    // When true, the dialog shows the account-password form instead of the keypad. Both modes
    // share the message state.
    var forgot by remember { mutableStateOf(false) }
    var password by remember { mutableStateOf("") }
    val padFocus = remember { FocusRequester() }
    // Runs on first composition and each time forgot changes, but refocuses the pad only in PIN
    // mode. runCatching swallows a failed requestFocus, for instance while the "5" key is not yet
    // attached.
    LaunchedEffect(forgot) { if (!forgot) runCatching { padFocus.requestFocus() } }

    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier
                .widthIn(max = 360.dp)
                .background(TelvitorColors.backgroundSecondary, RoundedCornerShape(16.dp))
                .border(1.dp, Color.White.copy(alpha = 0.15f), RoundedCornerShape(16.dp))
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                if (forgot) "Esqueci o PIN" else title,
                color = TelvitorColors.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            if (!forgot) {
                Text("Digite o PIN de 4 dígitos.", color = TelvitorColors.textSecondary, fontSize = 13.sp,
                    modifier = Modifier.padding(top = 4.dp))
                // On Wrong or Locked the digits are cleared so the user can retry. On Ok they are
                // left full and onSuccess decides what follows.
                PinPad(digits, onKey = { digits = it; message = null }, onComplete = { entered ->
                    when (val r = verify(entered)) {
                        PinGuard.Result.Ok -> onSuccess()
                        is PinGuard.Result.Wrong -> {
                            // The attempt count and lock seconds come from PinGuard's result. This
                            // dialog only displays them and keeps no counter of its own.
                            message = "PIN incorreto. Tentativas restantes: ${r.attemptsLeft}"
                            digits = ""
                        }
                        is PinGuard.Result.Locked -> {
                            message = "Muitas tentativas. Tente de novo em ${r.secondsLeft}s."
                            digits = ""
                        }
                    }
                }, padFocus = padFocus)
                message?.let {
                    Text(it, color = TelvitorColors.error, fontSize = 13.sp, textAlign = TextAlign.Center,
                        modifier = Modifier.padding(top = 6.dp))
                }
                Row(Modifier.padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Switching to reset mode clears the error but keeps any partly entered digits
                    // for when the user comes back.
                    MomentButton("Esqueci o PIN", false, { forgot = true; message = null })
                    MomentButton("Cancelar", false, onDismiss)
                }
            } else {
                Text(
                    "Digite a senha da sua conta (a mesma do login) para remover o PIN.",
                    color = TelvitorColors.textSecondary, fontSize = 13.sp,
                    textAlign = TextAlign.Center, modifier = Modifier.padding(vertical = 10.dp),
                )
                // Editing the password clears a previous "Senha incorreta." message.
                TelvitorTextField(password, { password = it; message = null }, "Senha da conta",
                    Modifier.fillMaxWidth(), isPassword = true)
                message?.let { Text(it, color = TelvitorColors.error, fontSize = 13.sp, modifier = Modifier.padding(top = 6.dp)) }
                Row(Modifier.padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    MomentButton("Confirmar", true, {
                        // The password is checked synchronously on click. On failure the text
                        // stays in the field and only the message is set.
                        if (verifyAccountPassword(password)) onForgotReset() else message = "Senha incorreta."
                    })
                    // Clearing the password here means a later reset attempt starts empty. Setting
                    // forgot back to false makes the LaunchedEffect refocus the keypad.
                    MomentButton("Voltar", false, { forgot = false; password = ""; message = null })
                }
            }
        }
    }
}

/**
 * Definição do PIN (2 passos: digitar e confirmar). Devolve o PIN via [onSet].
 */
@Composable
fun PinSetupDialog(onSet: (String) -> Unit, onDismiss: () -> Unit) {
    // Holds the first entry. Null means the dialog is on step one, creating the PIN, and non-null
    // means step two, confirming it.
    var first by remember { mutableStateOf<String?>(null) }
    var digits by remember { mutableStateOf("") }
    var message by remember { mutableStateOf<String?>(null) }
    val padFocus = remember { FocusRequester() }
    // Keyed on first, so focus returns to the "5" key on open, after step one, and after a
    // mismatch resets to step one.
    LaunchedEffect(first) { runCatching { padFocus.requestFocus() } }
    Dialog(onDismissRequest = onDismiss) {
        Column(
            Modifier
                .widthIn(max = 360.dp)
                .background(TelvitorColors.backgroundSecondary, RoundedCornerShape(16.dp))
                .border(1.dp, Color.White.copy(alpha = 0.15f), RoundedCornerShape(16.dp))
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                if (first == null) "Crie um PIN" else "Confirme o PIN",
                color = TelvitorColors.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold,
            )
            Text(
                if (first == null) "O PIN de 4 dígitos protege a saída do perfil infantil."
                else "Digite o mesmo PIN de novo.",
                color = TelvitorColors.textSecondary, fontSize = 13.sp, textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 4.dp),
            )
            // Worked example: entering 1234 stores first = "1234" and clears the pad. Entering
            // 1234 again calls onSet("1234"). Entering 1243 instead shows the mismatch message and
            // goes back to step one with first = null.
            PinPad(digits, onKey = { digits = it; message = null }, onComplete = { entered ->
                val f = first
                if (f == null) { first = entered; digits = "" }
                else if (f == entered) onSet(entered)
                else { message = "Os PINs não são iguais. Comece de novo."; first = null; digits = "" }
            }, padFocus = padFocus)
            // The mismatch message stays visible after the step reset until the next keypress
            // clears it through onKey.
            message?.let {
                Text(it, color = TelvitorColors.error, fontSize = 13.sp, textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 6.dp))
            }
            // Cancelar and a dismiss request on the Dialog both go to onDismiss, without calling
            // onSet.
            MomentButton("Cancelar", false, onDismiss, modifier = Modifier.padding(top = 12.dp))
        }
    }
}
