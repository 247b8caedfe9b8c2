/*
 * Shows the trailer player for the video id carried in the back-stack arguments, closing by
 * popping the back stack.
 */
package com.telvitor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telvitor.app.ui.series.TrailerPlayerScreen
import java.net.URLDecoder

/** Destino do player de trailer. */
@Composable
fun AnimatedContentScope.TrailerDestination(
    backStackEntry: NavBackStackEntry,
    navController: NavHostController,
) {
    val raw = backStackEntry.arguments?.getString("videoId").orEmpty()
    // URLDecoder also maps '+' to a space, so a literal plus must arrive percent-encoded.
    val videoId = URLDecoder.decode(raw, "UTF-8")
    TrailerPlayerScreen(
        videoId = videoId,
        onClose = { navController.popBackStack() },
    )
}
