/*
 * Builds the login destination: it reads the starting tab, connects the login and trial view
 * models made by the shared factory to LoginScreen, and navigates away once either flow succeeds
 * (loginNavigationEffect, trialNavigationEffect), popping the login route, so going back never
 * returns here. The clock check runs once; a clock-skew dialog sits on top of the screen until it
 * is dismissed once.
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
import com.telvitor.app.ui.login.LoginViewModel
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
        val loginState = loginViewModel.uiState.collectAsState()
        val uiState by loginState
        val esqueciSenhaState by loginViewModel.esqueciSenhaState.collectAsState()

        val trialViewModel: TrialViewModel = viewModel(factory = factory)
        val trialStateHolder = trialViewModel.uiState.collectAsState()
        val trialState by trialStateHolder

        // Executa uma unica vez na primeira composicao.
        LaunchedEffect(Unit) { checkClockSkew() }

        // Detecção de relógio incorreto.
        val relogioErrado by ClockSkewMonitor.clockLikelyWrong.collectAsState()
        // A plain remember keeps the dismissal only while this destination stays composed, so a
        // later composition shows the dialog again if the clock is still flagged.
        var relogioDialogEnviado by remember { mutableStateOf(false) }
        if (relogioErrado && !relogioDialogEnviado) {
            ClockSkewDialog(onDismiss = { relogioDialogEnviado = true })
        }
        
        // Keyed on uiState, so this runs again for every new login state: Success goes to
        // bootstrap and Expired to recarga (loginNavigationEffect).
        LaunchedEffect(uiState) { loginNavigationEffect(navController, loginState) }

        // Keyed on trialState: Success goes to bootstrap (trialNavigationEffect). Every other
        // trial state keeps the user on this screen.
        LaunchedEffect(trialState) { trialNavigationEffect(navController, trialStateHolder) }

        // The recarga callback navigates without popping login, so back returns to this screen.
        // All other callbacks only forward to the view models, whose state changes drive the
        // effects above.
        LoginScreen(
            uiState = uiState,
            onLogin = { username, password -> loginViewModel.login(username, password) },
            trialState = trialState,
            onTesteGratis = { celular, senha -> trialViewModel.testarAgora(celular, senha) },
            onEntrarTeste = { celular, senha -> trialViewModel.entrarAgora(celular, senha) },
            onRenovar = { celular, senha ->
                navController.navigate(Routes.recarga(celular, senha))
            },
            esqueciState = esqueciSenhaState,
            onEsqueciSenha = { loginViewModel.consultarEsqueciSenha() },
            onFecharEsqueci = { loginViewModel.fecharEsqueciSenha() },
            initialTab = initialTab
        )
    }
}
