/*
 * Drives the recharge flow through one state stream. resgatar checks a 10-digit code and redeems
 * it through the repository, moving to Loading and then to Confirmado or Error. entrarAgora then
 * logs in, falling back on the credentials held in Confirmado, and ends in Success or returns to
 * Confirmado with an error message. Both methods set Loading before launching their coroutine.
 */
package com.telvitor.app.ui.recarga

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.telvitor.app.data.repository.AuthRepository
import com.telvitor.app.data.repository.LoginOutcome
import com.telvitor.app.data.repository.RecargaOutcome

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class RecargaViewModel(
    private val authRepository: AuthRepository,
) : ViewModel() {

    /**
     * Starts in Form; only this class writes it, and the UI observes the read-only view below.
     */
    private val _uiState = MutableStateFlow<RecargaUiState>(RecargaUiState.Form)
    val uiState: StateFlow<RecargaUiState> = _uiState.asStateFlow()

    fun resgatar(codigo: String, username: String, password: String) {
        val codigoLimpo = codigo.trim()
        // The trimmed code must be exactly ten digits, so " 0123456789 " passes, while "12345"
        // sets Error without a network call.
        if (codigoLimpo.length != 10 || !codigoLimpo.all { it.isDigit() }) {
            _uiState.value = RecargaUiState.Error("Informe o código de 10 dígitos que você recebeu.")
            return
        }
        _uiState.value = RecargaUiState.Loading
        viewModelScope.launch {
            when (val r = authRepository.resgatarCodigo(codigoLimpo, username, password)) {
                is RecargaOutcome.Success -> {
                    // The credentials stored here come from the repository result, not from the
                    // method arguments, so entrarAgora can reuse them.
                    val next = RecargaUiState.Confirmado(
                        vencimentoDisplay = r.vencimentoDisplay,
                        username = r.username,
                        password = r.password,
                    )
                    _uiState.value = next
                }
                is RecargaOutcome.Rejected -> {
                    _uiState.value = RecargaUiState.Error(r.message)
                }
                is RecargaOutcome.NetworkError -> {
                    _uiState.value = RecargaUiState.Error(r.message)
                }
            }
        }
    }

    fun entrarAgora(username: String, password: String) {
        val current = _uiState.value

        // Read before Loading overwrites the state, because after that the Confirmado data is no
        // longer available.
        val vencimentoAtual = when (current) {
            is RecargaUiState.Confirmado -> current.vencimentoDisplay
            else -> ""
        }

        // A blank argument falls back to the credentials stored in Confirmado; from any other
        // state the fallback is empty.
        val userFinal = username.ifBlank {
            when (current) {
                is RecargaUiState.Confirmado -> current.username
                else -> ""
            }
        }

        val passFinal = password.ifBlank {
            when (current) {
                is RecargaUiState.Confirmado -> current.password
                else -> ""
            }
        }

        _uiState.value = RecargaUiState.Loading

        viewModelScope.launch {
            // Keeps the captured expiry and credentials, so a failed login returns to the
            // confirmed screen with a message instead of Error.
            fun confirmado(errorMessage: String) =
                RecargaUiState.Confirmado(
                    vencimentoDisplay = vencimentoAtual,
                    errorMessage = errorMessage,
                    username = userFinal,
                    password = passFinal,
                )

            when (val r = authRepository.login(userFinal, passFinal)) {
                is LoginOutcome.Success -> {
                    _uiState.value = RecargaUiState.Success
                }
                is LoginOutcome.Expired -> {
                    // A still-expired account after redemption is shown as a retryable message
                    // rather than counted as success.
                    _uiState.value = confirmado(
                        "O código foi confirmado, mas a conta ainda aparece vencida. Tente novamente em instantes."
                    )
                }
                is LoginOutcome.Rejected -> {
                    _uiState.value = confirmado(r.message)
                }
                is LoginOutcome.NetworkError -> {
                    _uiState.value = confirmado(r.message)
                }
            }
        }
    }
}
