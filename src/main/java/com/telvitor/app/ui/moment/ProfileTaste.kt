/*
 * Holds an immutable snapshot of one profile's taste: family affinity scores, completed and
 * disliked keys, and taste anchors kept as separate family sets. A snapshot with zero signals
 * counts as empty whatever its other fields hold, and EMPTY is the all-empty default.
 */
package com.telvitor.app.ui.moment

/**
 * Snapshot do "gosto" de UM perfil.
 */
data class ProfileTaste(
    val familyAffinity: Map<GenreFamily, Double>,
    val completedKeys: Set<String>,
    /**
     * Gostos-fonte como CONJUNTOS de famílias: cada um é UM gosto de cinema do perfil
     * (ex.: {ACAO} ou {ACAO, FICCAO, COMEDIA}), nunca a mistura achatada.
     */
    val anchors: List<Set<GenreFamily>>,
    val signalCount: Int,
    val dislikedKeys: Set<String> = emptySet(),
    // Gostos recusados, como conjuntos de famílias.
    val dislikedAnchors: List<Set<GenreFamily>> = emptyList(),
    /** Afinidade recente por família. */
    val recentAffinity: Map<GenreFamily, Double> = emptyMap(),
    /** Âncora de referência do perfil, se houver. */
    val anchor: AnchorRef? = null,
) {
    val isEmpty: Boolean get() = signalCount == 0

    companion object {
        val EMPTY = ProfileTaste(emptyMap(), emptySet(), emptyList(), 0)
    }
}
