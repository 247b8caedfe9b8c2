/*
 * Models the picker screen as four exclusive states, and each one carries the chosen mood and
 * duration so that every transition keeps the filters.
 */
package com.telvitor.app.ui.moment

sealed interface MomentUiState {
    /** Emoção/tempo escolhidos esperando a confirmação ("Encontrar"). */
    data class Choosing(
        val mood: MomentMood,
        val duration: MomentDuration,
    ) : MomentUiState

    data class Loading(
        val mood: MomentMood,
        val duration: MomentDuration,
    ) : MomentUiState

    /**
     * While refreshing is true, the previous result stays on screen until the new one replaces it.
     */
    data class Results(
        val mood: MomentMood,
        val duration: MomentDuration,
        val result: MomentResult,
        val refreshing: Boolean = false,
    ) : MomentUiState

    data class Error(
        val mood: MomentMood,
        val duration: MomentDuration,
    ) : MomentUiState
}
