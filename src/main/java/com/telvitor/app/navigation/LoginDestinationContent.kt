/*
 * Builds the login destination: it reads the starting tab, connects the login and trial view
 * models made by the shared factory to LoginScreen, and navigates away once either flow succeeds.
 * Both exits pop the login route inclusively with launchSingleTop, so going back never returns
 * here. A clock-skew dialog sits on top of the screen until it is dismissed once.
 */
package com.telvitor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.telvitor.app.core.network.ClockSkewMonitor
import com.telvitor.app.ui.components.ClockSkewDialog
import com.telvitor.app.ui.login.LoginScreen
import com.telvitor.app.ui.login.LoginUiState
import com.telvitor.app.ui.login.LoginViewModel
import com.telvitor.app.ui.trial.TrialUiState
import com.telvitor.app.ui.trial.TrialViewModel

class LoginDestinationContent(
    private val factory: TelvitorViewModelFactory,
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.LoginContent(backStackEntry: NavBackStackEntry) {
        // A null argument bundle falls back to tab 0, and getInt also returns 0 when the key is
        // absent.
        val initialTab = backStackEntry.arguments?.getInt("initialTab") ?: 0
        val loginViewModel: LoginViewModel = viewModel(factory = factory)
        val uiState by loginViewModel.uiState.collectAsState()
        val esqueciSenhaState by loginViewModel.esqueciSenhaState.collectAsState()

        val trialViewModel: TrialViewModel = viewModel(factory = factory)
        val trialState by trialViewModel.uiState.collectAsState()

        // Executa uma unica vez na primeira composicao.
        LaunchedEffect(Unit) { }

        // Detecção de relógio incorreto.
        val relogioErrado by ClockSkewMonitor.clockLikelyWrong.collectAsState()
        // A plain remember keeps the dismissal only while this destination stays composed, so a
        // later composition shows the dialog again if the clock is still flagged.
        var relogioDialogEnviado by remember { mutableStateOf(false) }
        if (relogioErrado && !relogioDialogEnviado) {
            ClockSkewDialog(onDismiss = { relogioDialogEnviado = true })
        }
        
        // Keyed on uiState, so this runs again for every new login state, and only Success
        // navigates. For example, two accounts go to SELECT, while one account (or none) goes to
        // PROFILE.
        LaunchedEffect(uiState) {
            if (uiState is LoginUiState.Success) {
                val accounts = (uiState as LoginUiState.Success).accounts
                if (accounts.size > 1) {
                    navController.navigate(Routes.SELECT) {
                        popUpTo(Routes.LOGIN) { inclusive = true }
                        launchSingleTop = true
                    }
                } else {
                    navController.navigate(Routes.PROFILE) {
                        popUpTo(Routes.LOGIN) { inclusive = true }
                        launchSingleTop = true
                    }
                }
            }
        }

        // Keyed on trialState, Loaded and SuccessReady both lead to PROFILE with the same
        // back-stack clearing. Every other trial state keeps the user on this screen.
        LaunchedEffect(trialState) {
            when (trialState) {
                is TrialUiState.Loaded, is TrialUiState.SuccessReady -> {
                    navController.navigate(Routes.PROFILE) {
                        popUpTo(Routes.LOGIN) { inclusive = true }
                        launchSingleTop = true
                    }
                }
                else -> {}
            }
        }

        // The recarga callback navigates without popping login, so back returns to this screen.
        // All other callbacks only forward to the view models, whose state changes drive the
        // effects above.
        LoginScreen(
            uiState = uiState,
            onLogin = { username, password -> loginViewModel.login(username, password) },
            trialState = trialState,
            onTestar = { celular, senha -> trialViewModel.testarAgora(celular, senha) },
            onEntrar = { celular, senha -> trialViewModel.entrarAgora(celular, senha) },
            onRecarga = { celular, senha ->
                navController.navigate(Routes.recarga(celular, senha))
            },
            esqueciSenhaState = esqueciSenhaState,
            onConsultarCadastro = { loginViewModel.consultarEsqueciSenha() },
            onResetEsqueciSenha = { loginViewModel.fecharEsqueciSenha() },
            initialTab = initialTab
        )
    }
}
