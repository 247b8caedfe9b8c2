/*
 * Handles the redeem step after login, using username and password taken from navigation
 * arguments. Redeeming a code and entering right away both go to RecargaViewModel with those
 * credentials. A Success state moves to "bootstrap" and clears the login route from the back
 * stack.
 */
package com.telvitor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telvitor.app.ui.recarga.RecargaScreen
import com.telvitor.app.ui.recarga.RecargaUiState
import com.telvitor.app.ui.recarga.RecargaViewModel

internal class RecargaRoute(
    private val factory: TelvitorViewModelFactory,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Missing arguments become empty strings before reaching the ViewModel.
        val username = backStackEntry.arguments?.getString("username").orEmpty()
        val password = backStackEntry.arguments?.getString("password").orEmpty()
        val model = viewModel<RecargaViewModel>(factory = factory)
        val uiState = model.uiState.collectAsState()
        // The effect restarts on every new state value but navigates only for Success.
        LaunchedEffect(key1 = uiState.value, block = {
            if (uiState.value is RecargaUiState.Success) {
                navController.navigate(route = "bootstrap") {
                    // Inclusive pop removes the login destination and everything above it, so back
                    // from bootstrap does not return here.
                    popUpTo(route = "login?initialTab={initialTab}") {
                        inclusive = true
                    }
                }
            }
            Unit
        })
        RecargaScreen(
            uiState = uiState.value,
            onConfirmar = remember(model, username, password) {
                { codigo: String ->
                    model.resgatar(codigo, username, password)
                }
            },
            onEntrarAgora = remember(model, username, password) {
                {
                    model.entrarAgora(username, password)
                }
            }
        )
    }
}
