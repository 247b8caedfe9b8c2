/*
 * Startup screen state: the current phase and an optional error message.
 */
package com.telvitor.app.ui.bootstrap

data class BootstrapUiState(
    val phase: BootstrapPhase = BootstrapPhase.CHECKING_SESSION,
    val errorMessage: String? = null
)
