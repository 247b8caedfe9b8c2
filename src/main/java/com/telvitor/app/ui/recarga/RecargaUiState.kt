/*
 * Models the recharge screen as a closed set of states, where Confirmado also keeps credentials
 * for retrying login.
 */
package com.telvitor.app.ui.recarga

sealed class RecargaUiState {
    data object Form : RecargaUiState()
    data object Loading : RecargaUiState()
    data object Success : RecargaUiState()
    data class Confirmado(
        val vencimentoDisplay: String,
        val errorMessage: String? = null,
        val username: String = "",
        val password: String = "",
    ) : RecargaUiState()
    data class Error(val message: String) : RecargaUiState()
}
