/*
 * Chooses between leaving Home and loading it, based only on whether a session is stored.
 */
package com.telvitor.app.navigation

import androidx.navigation.NavHostController
import com.telvitor.app.TelvitorApp
import com.telvitor.app.ui.home.HomeViewModel

/**
 * Guarda de entrada da Home:
 *
 * - Sem sessão guardada? Volta ao login, tirando a Home da pilha.
 * - Com sessão? Pede o catálogo da Home, se ainda não carregou.
 */
internal suspend fun NavHostController.homeEntryCheck(app: TelvitorApp, catalog: HomeViewModel) {
    if (!app.authRepository.hasStoredSession()) {
        // popUpTo with inclusive also removes the home entry, so Back from login cannot return to
        // Home.
        navigate(Routes.login()) { popUpTo("home") { inclusive = true } }
    } else {
        catalog.loadIfNeeded()
    }
}
