/*
 * Waits until the home screen is ready, then fetches the device's server message from the panel on
 * the IO dispatcher and shows it in a modal dialog when the server asks for it and it has a title
 * or body. ServerMessageHost runs the flow in one effect. It sets the shared
 * ServerMessageSession.done flag only after a successful fetch, keeps the message in local state
 * and then sends an acknowledgement. ServerMessageDialog renders that state and clears it through
 * onDismiss. Any failure ends the effect quietly without setting the flag.
 */
package com.telvitor.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import coil.compose.AsyncImage

import com.telvitor.app.TelvitorApp
import com.telvitor.app.core.model.MacMessage
import com.telvitor.app.data.panel.PanelResult
import com.telvitor.app.ui.components.TelvitorButton
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.interFamily
import com.telvitor.app.ui.theme.plusJakartaFamily

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// Espera antes de consultar a mensagem, depois que a home fica pronta.
private const val HOME_COVERS_SETTLE_MILLIS = 1_500L

/**
 * Host da mensagem enviada pelo servidor (MacMessage).
 *
 * Quando [homeReady] e a sessão ainda não tiver obtido a mensagem, espera um intervalo fixo e
 * consulta o endpoint. Mostra o diálogo se [MacMessage.showMessage] e houver título ou mensagem;
 * em seguida confirma o recebimento em segundo plano.
 */
@Composable
fun ServerMessageHost(homeReady: Boolean = true) {
    val context = LocalContext.current
    // Holds the message on screen, and null means no dialog; being remembered per composition, it
    // is lost when the host leaves while the session flag stays set.
    var shown by remember { mutableStateOf<MacMessage?>(null) }

    // Keyed on homeReady, so the effect restarts whenever it flips; turning false cancels a
    // pending delay or fetch.
    LaunchedEffect(homeReady) {
        if (!homeReady) return@LaunchedEffect
        if (ServerMessageSession.done) return@LaunchedEffect
        delay(HOME_COVERS_SETTLE_MILLIS)
        // Without a TelvitorApp application object there are no repositories to call, so nothing
        // is fetched.
        val app = context.applicationContext as? TelvitorApp ?: return@LaunchedEffect
        // The device id is fetched together with the message so the acknowledgement below uses the
        // same id; any exception ends the effect with done still false.
        val (id, result) = runCatching {
            withContext(Dispatchers.IO) {
                val id = app.authRepository.deviceId
                id to app.panelRepository.getMacMessage(id)
            }
        }.getOrElse { return@LaunchedEffect }

        // A non-success result leaves done false, so the next run of the effect fetches again.
        if (result !is PanelResult.Success) return@LaunchedEffect
        // Set before the content checks, so a message with showMessage false or no text still
        // counts as fetched for this session.
        ServerMessageSession.done = true

        val data = result.data
        // Example: title "Aviso" with a blank message gives hasContent true; a null title and a
        // blank message give false and nothing is shown.
        val hasContent = !data.message.isNullOrBlank() || !data.title.isNullOrBlank()
        if (!data.showMessage || !hasContent) return@LaunchedEffect

        // Assigning state makes the host recompose and show the dialog, while this coroutine goes
        // on to the acknowledgement.
        shown = data

        // Confirma a entrega em segundo plano, sem bloquear a exibição.
        val messageId = data.messageId
        val token = data.messageToken
        // The acknowledgement is sent only with both an id and a non-blank token; its failure is
        // swallowed and never retried.
        if (messageId != null && !token.isNullOrBlank()) {
            runCatching {
                withContext(Dispatchers.IO) {
                    app.panelRepository.ackMacMessage(id, messageId, token)
                }
            }
        }
    }

    // Dismissing sets shown back to null, which removes the dialog.
    shown?.let { msg ->
        ServerMessageDialog(
            message = msg,
            onDismiss = { shown = null },
        )
    }
}

/**
 * Renders the title, optional image, scrollable body and an OK button, each text part only when
 * non-blank. Back, outside tap and OK all call onDismiss.
 */
@Composable
private fun ServerMessageDialog(
    message: MacMessage,
    onDismiss: () -> Unit,
) {
    val okFocus = remember { FocusRequester() }
    // The platform default width is turned off so the Column's own modifiers decide the card
    // width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        val shape = RoundedCornerShape(16.dp)
        // The outer padding keeps a 24dp margin before the 520dp cap applies. On a 400dp-wide
        // window the card is 400 − 48 = 352dp wide, and clip, background and border then draw the
        // card inside that margin.
        Column(
            modifier = Modifier
                .padding(24.dp)
                .widthIn(max = 520.dp)
                .fillMaxWidth()
                .clip(shape)
                .background(TelvitorColors.surfaceDark)
                .border(1.dp, Color.White.copy(alpha = 0.10f), shape)
                .padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            if (!message.title.isNullOrBlank()) {
                Text(
                    text = message.title,
                    color = TelvitorColors.textPrimary,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = plusJakartaFamily,
                    textAlign = TextAlign.Center,
                )
            }

            if (!message.imageUrl.isNullOrBlank()) {
                // Fit scaling keeps the image's aspect ratio within the 200dp height cap.
                AsyncImage(
                    model = message.imageUrl,
                    contentDescription = null,
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .fillMaxWidth()
                        .heightIn(max = 200.dp)
                        .clip(RoundedCornerShape(12.dp)),
                    contentScale = ContentScale.Fit,
                )
            }

            if (!message.message.isNullOrBlank()) {
                // The body is capped at 260dp and scrolls when longer, so the OK button stays
                // reachable.
                Text(
                    text = message.message,
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .heightIn(max = 260.dp)
                        .verticalScroll(rememberScrollState()),
                    color = Color(0xFFF5F5F5).copy(alpha = 0.9f),
                    fontSize = 16.sp,
                    fontFamily = interFamily,
                    textAlign = TextAlign.Center,
                    lineHeight = 24.sp,
                )
            }

            TelvitorButton(
                "OK",
                onDismiss,
                modifier = Modifier
                    .padding(top = 24.dp)
                    .focusRequester(okFocus),
            )
        }

        // Requests focus once, after the button's focusRequester is attached, so OK starts
        // focused; runCatching drops the error if the request fails.
        LaunchedEffect(Unit) { runCatching { okFocus.requestFocus() } }
    }
}
