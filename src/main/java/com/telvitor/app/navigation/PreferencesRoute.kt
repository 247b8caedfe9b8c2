/*
 * Builds PreferencesViewModel from the shared factory and gives the screen two callbacks. The
 * first pops back, and the second pushes "onboarding". Because onboarding pops itself when
 * finished, the user lands back here.
 */
package com.telvitor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telvitor.app.ui.preferences.PreferencesScreen
import com.telvitor.app.ui.preferences.PreferencesViewModel

internal class PreferencesRoute(
    private val factory: TelvitorViewModelFactory,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        val vm = viewModel<PreferencesViewModel>(factory = factory)
        PreferencesScreen(vm, { navController.popBackStack() }, { navController.navigate("onboarding") })
    }
}
