package com.telvitor.app.ui.home

// Dicas de gosto: quantidade de sinais e pesos de longo prazo e recentes.
data class TasteHint(
    val signals: Int = 0,
    val long: Map<String, Double> = emptyMap(),
    val recent: Map<String, Double> = emptyMap(),
)
