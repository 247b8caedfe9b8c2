/*
 * Runs on each Home entry and decides, from app-wide flags, whether Home should give way to
 * something else. Each early return leaves the later steps for a following entry, so the order of
 * the checks sets their priority: profile choice first, then a queued refresh, then taste
 * onboarding.
 */
package com.telvitor.app.navigation

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.telvitor.app.TelvitorApp
import com.telvitor.app.ui.home.HomeViewModel

/**
 * Checagem feita ao entrar na Home. Faz, nesta ordem:
 *
 * - Confirma o perfil: com sessão, mais de um perfil e `askOnLaunch` ligado,
 *   abre o `profile_select` e para aqui; senão marca o perfil como confirmado
 *   neste launch.
 * - Dispara um push best-effort do perfil (`profileSync.syncSoon`).
 * - Perfil infantil sem PIN: agenda a oferta de criar o PIN, sobre a Home.
 * - Refresh da Home pendente: consome a flag, recarrega e para aqui.
 * - Onboarding: só se ainda não foi mostrado, a personalização está ligada e
 *   há sessão. Carrega o gosto do perfil atual; com resultado, marca o
 *   onboarding como mostrado e, se o gosto está vazio, navega para o
 *   onboarding. Sem loader ou com falha no carregamento, não faz nada.
 */
internal suspend fun NavHostController.profileOnboardingCheck(
    app: TelvitorApp,
    viewModel: HomeViewModel,
    pendingPinSetup: MutableState<(() -> Unit)?>,
) {
    if (!app.profileConfirmedThisLaunch) {
        // With one profile or no stored session, the question is skipped and the profile is
        // confirmed even when askOnLaunch is on.
        if (app.authRepository.hasStoredSession() && app.profileStore.list().size > 1) {
            // Com mais de um perfil, pergunta quem está assistindo.
            if (app.profileStore.askOnLaunch) {
                // The confirmation flag stays false on this path, so the sync, PIN and onboarding
                // steps wait for a later entry.
                navigate("profile_select")
                return // espera a escolha do perfil
            }
        }
        // Nada para perguntar: confirma o perfil atual neste launch.
        app.profileConfirmedThisLaunch = true
    }
    // Push best-effort do estado local do perfil.
    app.profileSync.syncSoon()
    // Perfil infantil ainda sem PIN: oferece criar o PIN, sem interromper a Home.
    if (app.currentProfile.kids && !app.pinGuard.hasPin()) {
        // A no-op lambda is stored as the signal, and it replaces any earlier pending action.
        pendingPinSetup.value = {}
    }
    val prefs = app.personalizationPrefs

    // Refresh da Home enfileirado: consome sempre e recarrega, sem seguir
    // para o onboarding.
    if (prefs.homeRefreshPending) {
        // Cleared before the retry, so one queued refresh gives exactly one reload.
        prefs.homeRefreshPending = false
        viewModel.retry()
        return
    }

    // Onboarding já mostrado nesta instalação → o check não repete.
    if (prefs.onboardingShown) return
    // Personalização desligada → Home intacta.
    if (!prefs.enabled) return
    // Sem sessão não há gosto a carregar; fica para uma próxima visita.
    if (!app.authRepository.hasStoredSession()) return
    val loader = app.tasteLoaderForCurrentSession()
    // `loader` null ou falha no carregamento → pula.
    val moment = runCatching { loader?.load() }.getOrNull() ?: return
    // Set whenever taste loads, so a profile that already has taste is never offered onboarding
    // later.
    prefs.onboardingShown = true
    // Sem sinal de gosto: mostra o onboarding.
    if (moment.isEmpty) {
        navigate("onboarding")
    }
}
