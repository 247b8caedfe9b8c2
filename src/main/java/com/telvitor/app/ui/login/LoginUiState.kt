/*
 * Login screen states: Idle, Loading with an attempt count, Success, Error with a message, and
 * Expired, which keeps the credentials that were entered.
 */
package com.telvitor.app.ui.login

sealed class LoginUiState {
    data object Idle : LoginUiState()
    /** [tentativas]: contador de tentativas de login (0 por padrão). */
    data class Loading(val tentativas: Int = 0) : LoginUiState()
    data object Success : LoginUiState()
    data class Error(val message: String) : LoginUiState()

    /**
     * Acesso expirado; guarda as credenciais informadas no login.
     */
    data class Expired(val username: String, val password: String) : LoginUiState()
}
