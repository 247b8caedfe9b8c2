/*
 * Replays the stored session's credentials through login and clears the catalog cache only when
 * the outcome is a Success.
 */
package com.telvitor.app.navigation

import com.telvitor.app.TelvitorApp
import com.telvitor.app.data.repository.LoginOutcome

/**
 * Auto-login silencioso no boot. Se houver credenciais salvas, reautentica em
 * background e, em caso de sucesso, limpa o cache do catálogo.
 */
internal suspend fun bootstrapAutoLogin(app: TelvitorApp) {
    // Returns early, with no login attempt, when no session is stored.
    val creds = app.authRepository.currentSession() ?: return
    val outcome = app.authRepository.login(creds.username, creds.password)
    if (outcome is LoginOutcome.Success) app.clearCatalogCache()
}
