/*
 * Holds one ranked result: the candidate, its clamped score and the reason text, plus the
 * candidate's key.
 */
package com.telvitor.app.ui.moment

/** Título escolhido do modo Momento, com a razão textual da escolha. */
data class MomentPick(val candidate: MomentCandidate, val score: Double, val reason: String) {
    val key: String get() = candidate.key()
}
