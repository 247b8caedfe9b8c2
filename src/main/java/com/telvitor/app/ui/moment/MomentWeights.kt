package com.telvitor.app.ui.moment

/** Pesos por eixo. */
data class MomentWeights(
    val moment: Double = 0.4,
    val profile: Double = 0.3,
    val similarity: Double = 0.15,
    val popularity: Double = 0.1,
    val discovery: Double = 0.05,
)
