/*
 * On Success, goes to bootstrap; on Expired, opens the recarga route with the expired credentials;
 * any other login state does nothing.
 */
package com.telvitor.app.navigation

import androidx.compose.runtime.State
import androidx.navigation.NavHostController

import com.telvitor.app.ui.login.LoginUiState

internal suspend fun loginNavigationEffect(navController: NavHostController, uiState: State<LoginUiState>) {
    if (uiState.value is LoginUiState.Success) {
        navController.navigate("bootstrap") {
            // The inclusive pop removes the login entry itself, so Back cannot return to it.
            popUpTo("login?initialTab={initialTab}") { inclusive = true }
        }
    } else if (uiState.value is LoginUiState.Expired) {
        val expired = uiState.value as LoginUiState.Expired
        navController.navigate(Routes.recarga(expired.username, expired.password))
    }
}
