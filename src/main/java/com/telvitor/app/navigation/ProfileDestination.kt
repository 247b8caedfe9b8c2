/*
 * Builds the profile screen as a navigation destination. It gets a ProfileViewModel through the
 * injected factory and collects its UI state. It hands the view model's methods to the screen as
 * callbacks and routes the remaining buttons to navigation. Logout signs out, drops the cached
 * catalog, then replaces the authenticated back stack with the login route.
 */
package com.telvitor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telvitor.app.TelvitorApp
import com.telvitor.app.data.profile.ProfileRules
import com.telvitor.app.ui.profile.ProfileViewModel

internal class ProfileDestination(
    private val factory: TelvitorViewModelFactory,
    private val app: TelvitorApp,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The instance is kept by the current ViewModelStoreOwner, so the factory runs only on
        // first use and recompositions reuse it.
        val model: ProfileViewModel = viewModel(factory = factory)
        // Each new uiState emission triggers recomposition with the latest value.
        val state by model.uiState.collectAsState()
        val currentProfile = app.currentProfile
        com.telvitor.app.ui.profile.ProfileScreen(
            uiState = state,
            onAbrirRenovar = model::abrirRenovar,
            onCancelarRenovar = model::cancelarRenovar,
            onConfirmarCodigo = model::confirmarCodigo,
            onVerificarAtualizacao = model::verificarAtualizacao,
            onDownloadUrlConsumida = model::downloadUrlConsumida,
            onAtualizarData = model::atualizarData,
            onLogout = {
                app.authRepository.logout()
                app.clearCatalogCache()
                navController.navigate(Routes.login()) {
                    // Inclusive popping removes "home" and everything above it, so Back from login
                    // cannot reach signed-in screens; the logout and cache clear happen before
                    // this navigation.
                    popUpTo("home") { inclusive = true }
                }
            },
            onPreferencias = { navController.navigate("preferences") },
            onTrocarPerfil = {
                navController.navigate("profile_select")
            },
            perfilNome = "${ProfileRules.avatarEmoji(currentProfile.avatar)} ${currentProfile.name}",
        )
    }
}
