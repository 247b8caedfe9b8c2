/*
 * Hosts the player's Compose content by rendering PlayerScreen for its activity.
 */
package com.telvitor.app.ui.player

import androidx.compose.runtime.Composable

internal class PlayerActivityOnCreateContent(private val activity: PlayerActivity) {

    @Composable
    fun Content() {
        PlayerScreen(activity = activity)
    }
}
