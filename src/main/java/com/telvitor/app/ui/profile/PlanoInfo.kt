package com.telvitor.app.ui.profile

/** Status da assinatura. */
internal data class PlanoInfo(
    val label: String,
    val dataValidadeDisplay: String,
    val diasRestantes: Int?,
    val expirado: Boolean,
)
