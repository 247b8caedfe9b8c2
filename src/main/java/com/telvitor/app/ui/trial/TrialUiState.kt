/*
 * Models every screen the trial flow can show as a closed set of states, so the view can switch
 * over them exhaustively. Created carries credentials and an optional login error.
 */
package com.telvitor.app.ui.trial

sealed class TrialUiState {

    /** Form view, neutral state. */
    data object Form : TrialUiState()

    /** Loading state with the current phase. */
    data class Loading(val phase: TrialLoadingPhase = TrialLoadingPhase.CREATING_TEST) : TrialUiState()

    /** Credentials view, optionally with an error from a failed login. */
    data class Created(
        val username: String,
        val password: String,
        val errorMessage: String? = null,
    ) : TrialUiState()

    /** Login succeeded. */
    data object Success : TrialUiState()

    /** Error shown on the form view. */
    data class Error(val message: String) : TrialUiState()
}
