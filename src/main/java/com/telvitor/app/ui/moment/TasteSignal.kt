/*
 * Pairs a set of genre families with one signed weight, optionally tied to its source candidate.
 */
package com.telvitor.app.ui.moment

data class TasteSignal(
    val families: Set<GenreFamily>,
    // Signed: a negative weight pushes those families down.
    val weight: Double,
    // Optional real candidate the signal came from (e.g. "movie-123").
    // Null when the signal has no concrete candidate.
    val candidateKey: String? = null,
)
