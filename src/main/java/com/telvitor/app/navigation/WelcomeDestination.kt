/*
 * Shows the welcome screen. Both buttons open login, with argument 0 for the playlist option and 1
 * for the demo.
 */
package com.telvitor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telvitor.app.ui.welcome.WelcomeScreen

@Composable
internal fun AnimatedContentScope.WelcomeDestination(
    backStackEntry: NavBackStackEntry,
    navController: NavHostController
) {
    WelcomeScreen(
        onJaTenhoConta = {
            navController.navigate(Routes.login(0)) {
                // Removes welcome from the back stack, so pressing back on login does not return
                // here.
                popUpTo("welcome") { inclusive = true }
            }
        },
        onQueroUmaConta = {
            navController.navigate(Routes.login(1)) {
                popUpTo("welcome") { inclusive = true }
            }
        }
    )
}
