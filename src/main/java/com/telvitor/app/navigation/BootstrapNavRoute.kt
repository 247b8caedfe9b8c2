/*
 * Adapts the bootstrap destination to the route-class shape, ignoring scope and back stack entry
 * and delegating to BootstrapRoute with the nav controller and app.
 */
package com.telvitor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telvitor.app.TelvitorApp

internal class BootstrapNavRoute(
    private val navController: NavHostController,
    private val app: TelvitorApp,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        BootstrapRoute(
            navController = navController,
            app = app
        )
    }
}
