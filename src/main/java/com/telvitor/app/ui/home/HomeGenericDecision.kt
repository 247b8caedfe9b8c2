package com.telvitor.app.ui.home

/**
 * Decisão sobre UMA prateleira GENÉRICA identificada por `id`: `action` diz o que
 * fazer com ela (padrão "keep").
 */
data class HomeGenericDecision(val id: String = "", val action: String = "keep")
