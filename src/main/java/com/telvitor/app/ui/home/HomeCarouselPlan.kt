package com.telvitor.app.ui.home

/** Plano de carrossel da Home. */
data class HomeCarouselPlan(
    val id: String = "",
    val kind: String = "",
    val title: String = "",
    val emoji: String = "",
    val families: List<String> = emptyList(),
    val media: String = "mixed",
    val relevance: Double = 0.0,
    /** Quantos cards o carrossel deve mostrar. */
    val size: Int = 20,
)
