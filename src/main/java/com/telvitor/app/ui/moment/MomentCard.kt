/*
 * Wraps a MomentPick with optional display details; candidate always reads from pick.
 */
package com.telvitor.app.ui.moment

data class MomentCard(
    val pick: MomentPick,
    val plot: String? = null,
    val durationLabel: String? = null,
    val genre: String? = null,
    val ageRating: String? = null,
    val backdropUrl: String? = null
) {
    val candidate: MomentCandidate
        get() = pick.candidate
}
