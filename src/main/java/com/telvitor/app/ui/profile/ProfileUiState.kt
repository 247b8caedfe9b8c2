/*
 * Holds the profile's account, plan validity, renewal, update-check and data-refresh status as one
 * immutable value.
 */
package com.telvitor.app.ui.profile

/**
 * Every field has a default, so ProfileUiState() gives an empty starting state.
 */
data class ProfileUiState(
    val username: String = "",
    val deviceMac: String = "",
    val planoLabel: String = "",
    val dataValidadeDisplay: String = "",
    val diasRestantes: Int? = null,
    val expirado: Boolean = false,
    val renovarPhase: RenovarPhase = RenovarPhase.HIDDEN,
    val renovarError: String? = null,
    val checkingUpdate: Boolean = false,
    val updateMessage: String? = null,
    val pendingDownloadUrl: String? = null,
    val atualizandoData: Boolean = false,
    val dataAtualizadaMensagem: String? = null
)
