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

/** Destino do player de trailer. */
@Composable
fun AnimatedContentScope.TrailerDestination(
    backStackEntry: NavBackStackEntry,
    navController: NavHostController,
) {
    // Navigation already decodes the route's arguments.
    val videoId = backStackEntry.arguments?.getString("videoId").orEmpty()
    TrailerPlayerScreen(
        videoId = videoId,
        onClose = { navController.popBackStack() },
    )
}
