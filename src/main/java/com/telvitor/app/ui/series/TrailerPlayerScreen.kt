/*
 * Shows a full-screen YouTube trailer for one video id inside a WebView, with a round close button
 * drawn over it. The WebView loads an HTML page built by trailerPlayerHtml, whose IFrame player
 * reports errors through a JavaScript bridge named AndroidBridge. The bridge writes a message into
 * playbackError. When that state is set, the WebView leaves the composition and is destroyed, and
 * a text message with a close button takes its place. Both close buttons call the same onClose,
 * and the top-right one gets focus when the screen first appears.
 */
package com.telvitor.app.ui.series

import android.annotation.SuppressLint
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.telvitor.app.ui.components.TelvitorButton
import com.telvitor.app.ui.components.telvitorFocusStyle
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens
import kotlin.text.trimIndent

@SuppressLint("SetJavaScriptEnabled")
@Composable
fun TrailerPlayerScreen(videoId: String, onClose: () -> Unit) {
    // Keyed on videoId, so a new id resets the error to null. Any non-null value swaps the WebView
    // for the message column.
    var playbackError by remember(videoId) { mutableStateOf<String?>(null) }
    val closeFocusRequester = remember { FocusRequester() }
    val closeInteractionSource = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(TelvitorColors.backgroundPrimary),
        contentAlignment = Alignment.TopStart,
    ) {
        // Copied to a local val because a delegated var cannot be smart-cast to String inside the
        // else branch.
        val error = playbackError
        if (error == null) {
            AndroidView(
                modifier = Modifier.fillMaxSize(),
                factory = { context ->
                    WebView(context).apply {
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT,
                        )
                        setBackgroundColor(android.graphics.Color.BLACK)
                        webChromeClient = WebChromeClient()
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true
                        // Lets the player's autoplay: 1 start the video without a tap on the page.
                        settings.mediaPlaybackRequiresUserGesture = false
                        // Recebe os códigos de erro do player IFrame e os converte em
                        // uma mensagem legível dentro do app.
                        addJavascriptInterface(object {
                            @JavascriptInterface
                            fun onError(errorCode: Int) {
                                // JavascriptInterface methods run on a WebView background thread,
                                // not the main thread. Posting to the view's thread makes the
                                // Compose state write happen on the UI thread.
                                post {
                                    // For example, code 101 or 150 gives the embedding-not-allowed
                                    // message, code 100 gives the unavailable message, and any
                                    // other code gives the generic message.
                                    playbackError = when (errorCode) {
                                        100 -> "Este trailer não está mais disponível."
                                        101, 150 -> "O dono deste trailer não permite reprodução fora do YouTube."
                                        else -> "Não foi possível reproduzir este trailer agora."
                                    }
                                }
                            }
                        }, "AndroidBridge")
                        loadDataWithBaseURL(
                            "https://www.youtube.com",
                            trailerPlayerHtml(videoId),
                            "text/html",
                            "utf-8",
                            null,
                        )
                    }
                },
                onRelease = { webView -> webView.destroy() },
            )
        } else {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(TelvitorDimens.spaceXl),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = error,
                    modifier = Modifier.padding(bottom = TelvitorDimens.spaceL),
                    color = TelvitorColors.textPrimary,
                    style = MaterialTheme.typography.bodyLarge,
                )
                TelvitorButton(text = "FECHAR", onClick = onClose)
            }
        }
        // Declared after the player or error content, so the Box draws it on top in both states.
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(TelvitorDimens.spaceM)
                .size(44.dp)
                .clip(CircleShape)
                // O clickable usa o mesmo interaction source do estilo de foco.
                .telvitorFocusStyle(closeInteractionSource, CircleShape)
                .background(TelvitorColors.backgroundPrimary.copy(alpha = 0.6f), CircleShape)
                .focusRequester(closeFocusRequester)
                .clickable(
                    interactionSource = closeInteractionSource,
                    indication = null,
                    onClick = onClose,
                )
                .semantics(mergeDescendants = false) {
                    contentDescription = "Fechar trailer"
                },
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "✕",
                color = TelvitorColors.textPrimary,
                style = MaterialTheme.typography.titleLarge,
            )
        }
    }
    // Keyed on Unit, so it runs once on entry. It puts D-pad focus on the close button, not inside
    // the WebView.
    LaunchedEffect(Unit) {
        closeFocusRequester.requestFocus()
    }
}

private fun trailerPlayerHtml(videoId: String): String {
    // Escapa o id para uso seguro dentro da string JavaScript.
    val safeVideoId = videoId
        .replace("\\", "\\\\")
        .replace("'", "\\'")
        .replace("<", "\\u003C")
    // The IFrame API script calls the global onYouTubeIframeAPIReady once it loads. The onError
    // handler passes event.data to the interface registered as AndroidBridge, so that name must
    // match the one in addJavascriptInterface.
    return """
    <html><body style="margin:0;padding:0;background:#000;overflow:hidden;">
    <div id="player"></div>
    <script src="https://www.youtube.com/iframe_api"></script>
    <script>
        var player;
        function onYouTubeIframeAPIReady() {
            player = new YT.Player('player', {
                width: '100%',
                height: '100%',
                videoId: '${safeVideoId}',
                playerVars: { autoplay: 1, controls: 1, playsinline: 1, modestbranding: 1, rel: 0 },
                events: {
                    'onError': function(event) { AndroidBridge.onError(event.data); }
                }
            });
        }
    </script>
    </body></html>
""".trimIndent()
}
