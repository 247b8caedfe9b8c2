/*
 * Wraps the splash screen as a NavHost destination lambda that passes the controller and app to
 * SplashRoute and ignores the back stack entry.
 */
package com.telvitor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telvitor.app.TelvitorApp

/** Conteúdo da rota de splash. */
internal class SplashRouteContent(
    private val navController: NavHostController,
    private val app: TelvitorApp,
) {
    val content: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        SplashRoute(navController, app)
    }
}
