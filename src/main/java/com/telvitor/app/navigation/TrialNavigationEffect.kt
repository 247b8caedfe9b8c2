/*
 * On Success, navigates to bootstrap and pops the login route inclusively, removing it from the
 * stack; other trial states are ignored.
 */
package com.telvitor.app.navigation

import androidx.compose.runtime.State
import androidx.navigation.NavHostController

import com.telvitor.app.ui.trial.TrialUiState

internal suspend fun trialNavigationEffect(navController: NavHostController, uiState: State<TrialUiState>) {
    if (uiState.value is TrialUiState.Success) {
        navController.navigate("bootstrap") {
            popUpTo("login?initialTab={initialTab}") { inclusive = true }
        }
    }
}
