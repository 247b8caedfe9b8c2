/*
 * Holds the login and password-recovery screen state in two separate StateFlows that the UI
 * observes. login checks its input right away. It then asks AuthRepository to authenticate inside
 * viewModelScope, posting Loading updates for each reported step before mapping the final outcome.
 * The recovery flow runs on its own: it goes from Hidden to Loading to Encontrado or Erro, and
 * back to Hidden when closed.
 */
package com.telvitor.app.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telvitor.app.data.repository.AuthRepository
import com.telvitor.app.data.repository.EsqueciSenhaOutcome
import com.telvitor.app.data.repository.LoginOutcome
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LoginViewModel(
    private val authRepository: AuthRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow<LoginUiState>(LoginUiState.Idle)
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    private val _esqueciSenhaState = MutableStateFlow<EsqueciSenhaUiState>(EsqueciSenhaUiState.Hidden)
    val esqueciSenhaState: StateFlow<EsqueciSenhaUiState> = _esqueciSenhaState.asStateFlow()

    /** Dispara a validação de usuário e senha. */
    fun login(username: String, password: String) {
        // Blank input, such as "  ", sets Error without calling the repository. Only the username
        // is trimmed later, so the password is sent exactly as typed.
        if (username.isBlank() || password.isBlank()) {
            _uiState.value = LoginUiState.Error("Preencha usuário e senha.")
            return
        }
        // Loading is set before launching, so the screen shows progress at once.
        _uiState.value = LoginUiState.Loading()
        viewModelScope.launch {
            // The step callback may replace the state with Loading(step) several times. The mapped
            // final outcome always overwrites the last step.
            _uiState.value = authRepository.login(username.trim(), password) { step ->
                _uiState.value = LoginUiState.Loading(step)
            }.toUi(username.trim(), password)
        }
    }

    /** Retorna ao estado ocioso. */
    fun resetToIdle() {
        _uiState.value = LoginUiState.Idle
    }

    /** Consulta o usuário cadastrado. */
    fun consultarEsqueciSenha() {
        _esqueciSenhaState.value = EsqueciSenhaUiState.Loading
        viewModelScope.launch {
            // Both failure outcomes become the same Erro state, carrying the repository's message.
            _esqueciSenhaState.value = when (val outcome = authRepository.consultarUsuarioCadastrado()) {
                is EsqueciSenhaOutcome.Encontrado   -> EsqueciSenhaUiState.Encontrado(outcome.username, outcome.password)
                is EsqueciSenhaOutcome.NaoEncontrado -> EsqueciSenhaUiState.Erro(outcome.message)
                is EsqueciSenhaOutcome.NetworkError  -> EsqueciSenhaUiState.Erro(outcome.message)
            }
        }
    }

    fun fecharEsqueciSenha() {
        _esqueciSenhaState.value = EsqueciSenhaUiState.Hidden
    }

    /**
     * Expired carries the trimmed username and the password as entered. Rejected and NetworkError
     * are not told apart in the UI.
     */
    private fun LoginOutcome.toUi(username: String, password: String) = when (this) {
        is LoginOutcome.Success      -> LoginUiState.Success
        is LoginOutcome.Expired      -> LoginUiState.Expired(username, password)
        is LoginOutcome.Rejected     -> LoginUiState.Error(message)
        is LoginOutcome.NetworkError -> LoginUiState.Error(message)
    }
}
