/*
 * Drives the free-trial screen: it checks phone and password, asks the repository to create a
 * trial account, shows the returned credentials, then logs in with them. Every result goes into
 * one state flow that the view observes. An attempt tracker brackets trial creation. A new
 * instance that finds an interrupted attempt looks up an already registered user instead of
 * showing the form.
 */
package com.telvitor.app.ui.trial

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telvitor.app.core.device.TrialAttemptTracker
import com.telvitor.app.data.repository.AuthRepository
import com.telvitor.app.data.repository.EsqueciSenhaOutcome
import com.telvitor.app.data.repository.LoginOutcome
import com.telvitor.app.data.repository.TrialOutcome
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel for the trial module.
 */
class TrialViewModel(
    private val authRepository: AuthRepository,
    private val attemptTracker: TrialAttemptTracker
) : ViewModel() {

    /**
     * Only this class writes the state. The view reads the read-only uiState and starts in Form.
     */
    private val _uiState = MutableStateFlow<TrialUiState>(TrialUiState.Form)
    val uiState: StateFlow<TrialUiState> = _uiState.asStateFlow()

    /**
     * Runs once per ViewModel instance. When no attempt was interrupted, the state stays Form.
     */
    init {
        if (attemptTracker.wasInterrupted()) {
            _uiState.value = TrialUiState.Loading(TrialLoadingPhase.CREATING_TEST)
            viewModelScope.launch {
                // Any outcome other than Encontrado, failures included, falls back to the empty
                // form.
                when (val outcome = authRepository.consultarUsuarioCadastrado()) {
                    is EsqueciSenhaOutcome.Encontrado -> {
                        // Registered user found: go straight to credentials
                        _uiState.value = TrialUiState.Created(
                            username = outcome.username,
                            password = outcome.password
                        )
                    }
                    else -> {
                        // No registered user found: return to form
                        _uiState.value = TrialUiState.Form
                    }
                }
                // Marked resolved on both branches, like the markResolved call that ends
                // testarAgora.
                attemptTracker.markResolved()
            }
        }
    }

    /**
     * Creates the trial test.
     * [celular] is sanitized to digits before use; the "55" prefix is added for the API.
     */
    fun testarAgora(celular: String, senha: String) {
        // Strips formatting, e.g. "(11) 98765-4321" becomes "11987654321", 11 digits.
        val celularLimpo = celular.filter { it.isDigit() }
        // Short input stops here without touching the tracker or the network; "(11) 9876" leaves 6
        // digits and gets this error.
        if (celularLimpo.length < 10) {
            // At least 10 digits, including DDD
            _uiState.value = TrialUiState.Error("Informe um celular válido, com DDD.")
            return
        }
        if (!senhaValida(senha)) {
            _uiState.value = TrialUiState.Error("A senha precisa ter 4 números e 1 letra.")
            return
        }
        _uiState.value = TrialUiState.Loading(TrialLoadingPhase.CREATING_TEST)
        // Marked started only after both checks pass, so invalid input never opens an attempt.
        attemptTracker.markStarted()
        viewModelScope.launch {
            // Prepend country code 55
            val phone = "55$celularLimpo"
            // Success moves to the credentials view. Both failure kinds land on Error, which shows
            // the message on the form.
            when (val outcome = authRepository.criarTesteGratis(phone, senha)) {
                is TrialOutcome.Success -> {
                    _uiState.value = TrialUiState.Created(
                        username = outcome.username,
                        password = outcome.password,
                    )
                }
                is TrialOutcome.Rejected -> {
                    _uiState.value = TrialUiState.Error(outcome.message)
                }
                is TrialOutcome.NetworkError -> {
                    _uiState.value = TrialUiState.Error(outcome.message)
                }
            }
            // Runs after whichever branch matched, closing the attempt opened by markStarted.
            attemptTracker.markResolved()
        }
    }

    /**
     * Logs in with the trial credentials, using Loading with phase LOGGING_IN, and then
     * either reports Success or returns to the credentials view with an error message.
     */
    fun entrarAgora(username: String, password: String) {
        // Login does not use the attempt tracker; only trial creation is bracketed.
        _uiState.value = TrialUiState.Loading(TrialLoadingPhase.LOGGING_IN)
        viewModelScope.launch {
            // Expired, Rejected and NetworkError all return to Created with the same username and
            // password plus the message, so the user can retry.
            when (val outcome = authRepository.login(username, password)) {
                is LoginOutcome.Success -> _uiState.value = TrialUiState.Success
                is LoginOutcome.Expired -> _uiState.value = TrialUiState.Created(
                    username = username,
                    password = password,
                    errorMessage = outcome.message,
                )
                is LoginOutcome.Rejected -> _uiState.value = TrialUiState.Created(
                    username = username,
                    password = password,
                    errorMessage = outcome.message,
                )
                is LoginOutcome.NetworkError -> _uiState.value = TrialUiState.Created(
                    username = username,
                    password = password,
                    errorMessage = outcome.message,
                )
            }
        }
    }

    /**
     * Also replaces any Error or Created state, dropping the shown credentials.
     */
    fun resetToForm() {
        _uiState.value = TrialUiState.Form
    }

    /**
     * Four digits and one letter in any order: "1234a" and "a1234" pass, "12345" (no letter) and
     * "123ab" (three digits) fail.
     */
    private fun senhaValida(senha: String): Boolean {
        // Exactly 5 chars: 4 digits + 1 letter
        if (senha.length != 5) return false
        // Counting both kinds rules out symbols: with length fixed at 5, "1234!" has 4 digits but
        // 0 letters.
        val digits = senha.count { it.isDigit() }
        val letters = senha.count { it.isLetter() }
        return digits == 4 && letters == 1
    }
}
