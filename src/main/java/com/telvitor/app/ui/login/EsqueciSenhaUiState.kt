/*
 * Closed set of states: Hidden, Loading, Encontrado carrying a username and password, or Erro
 * carrying a message.
 */
package com.telvitor.app.ui.login

sealed class EsqueciSenhaUiState {
    data object Hidden : EsqueciSenhaUiState()
    data object Loading : EsqueciSenhaUiState()
    data class Encontrado(val username: String, val password: String) : EsqueciSenhaUiState()
    data class Erro(val message: String) : EsqueciSenhaUiState()
}
