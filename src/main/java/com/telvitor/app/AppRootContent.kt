/*
 * Holds the app's root composable content: themedRootContent applies TelvitorTheme around
 * rootContent, and rootContent fills the screen with a Box that sees key events before its
 * children and hosts TelvitorNavHost. The key handler only writes fields of HeaderVisibility, so
 * header visibility is shared through that object rather than passed down as parameters.
 */
package com.telvitor.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type

import com.telvitor.app.navigation.TelvitorNavHost
import com.telvitor.app.ui.home.components.HeaderVisibility
import com.telvitor.app.ui.theme.TelvitorTheme

object AppRootContent {

    /**
     * Preview handlers run parent-first, so the header is revealed even when a focused child later
     * handles the same DPAD press.
     */
    internal val rootContent: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .onPreviewKeyEvent { event ->
                    // Pressing DPAD up shows the header again, unless it is pinned to the top only.
                    if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionUp) {
                        if (!HeaderVisibility.onlyAtTop) {
                            HeaderVisibility.hidden = false
                        }
                    }
                    // Never consume the event; it keeps travelling to the focused content.
                    false
                },
            contentAlignment = Alignment.TopStart,
        ) {
            TelvitorNavHost()
        }
    }

    internal val themedRootContent: @Composable () -> Unit = {
        TelvitorTheme(content = rootContent)
    }
}
