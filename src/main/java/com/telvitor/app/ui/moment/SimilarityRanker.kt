/*
 * Scores candidates against a target item entirely in memory and returns the best ones by
 * descending score. rank first drops the target itself, repeated keys, disliked keys and blocked
 * categories, and in kids mode anything that is not family-safe. It then adds five weighted
 * signals from the private helpers. The weights sum to 1.0, so a score stays in [0,1] whenever the
 * taste affinities do, as those built by TasteBuilder are.
 */
package com.telvitor.app.ui.moment

import kotlin.math.abs

/**
 * Ranking **local** de similaridade + sabor para "Parecidos com este".
 *
 * Ordem decrescente por `score`, sem chamada de rede. Composição determinística:
 * [GenreTaxonomy] → sobreposição Jaccard de famílias; categoria igual, proximidade de ano e
 * qualidade; afinidade do sabor ([ProfileTaste]).
 */
object SimilarityRanker {

    /**
     * Filtering runs before scoring, so excluded items never reach the taxonomy lookup. distinctBy
     * keeps the first candidate seen for each key.
     */
    fun rank(
        target: SimilarityTarget,
        candidates: List<MomentCandidate>,
        taste: ProfileTaste,
        limit: Int = 12,
        /** Ligado → só os seguros ([FamilySafety]); desligado, sem filtro. */
        familyMode: Boolean = false,
    ): List<MomentCandidate> = candidates
        .asSequence()
        .filter { it.key() != target.key }                                   // estritamente o outro
        .distinctBy { it.key() }                                                // dedup de catálogo
        .filterNot { it.key() in taste.dislikedKeys }                        // rejeitados de volta
        .filterNot { GenreTaxonomy.isBlockedCategory(it.categoryName) }
        .filter { !familyMode || FamilySafety.isFamilySafe(it) }
        .map { c ->
            val fams = GenreTaxonomy.familiesOf(c.categoryName, c.genre)
            // Example: target families {A,B} against candidate {B,C}, the same non-null
            // categoryId, years 5 apart, rating 8 and best affinity 0.5 gives 0.167 + 0.15 + 0.075
            // + 0.08 + 0.075 = 0.547. A null candidate categoryId never earns the category bonus.
            val base = 0.5 * jaccard(fams, target.families) +
                0.15 * (if (c.categoryId != null && c.categoryId == target.categoryId) 1.0 else 0.0) +
                0.10 * yearCloseness(target.year, parseYear(c.year)) +
                0.10 * quality(c.rating) +
                0.15 * tasteAffinity(fams, taste)
            // já concluído: rebaixa (ainda pode aparecer), não some.
            val score = if (c.key() in taste.completedKeys) base * 0.6 else base
            // sortedByDescending is stable, so candidates with equal scores keep their
            // deduplicated input order.
            c to score
        }
        .sortedByDescending { it.second }
        .take(limit)
        .map { it.first }
        .toList()

    /** Primeiros 4 dígitos viram ano (1900–2100); inválido/vazio → null. */
    fun parseYear(raw: String?): Int? =
        raw?.trim()?.take(4)?.toIntOrNull()?.takeIf { it in 1900..2100 }

    /** Interseção/união de famílias — 0 quando alvo ou candidato não têm gênero reconhecido. */
    private fun jaccard(a: Set<GenreFamily>, b: Set<GenreFamily>): Double {
        // The early return also keeps union above zero for the division below.
        if (a.isEmpty() || b.isEmpty()) return 0.0
        val inter = a.count { it in b }
        val union = a.size + b.size - inter
        return inter.toDouble() / union
    }

    /** Diferença de ano → [0,1]; 20 anos ou mais → 0. Sem ano → neutro. */
    private fun yearCloseness(a: Int?, b: Int?): Double {
        if (a == null || b == null) return 0.5
        // Capping at 20 maps a gap of 20 or more years to 0. For example, 1990 against 1995 gives
        // 1 - 5/20 = 0.75.
        val diff = abs(a - b).coerceAtMost(20)
        return 1.0 - diff / 20.0
    }

    /** Nota 0–10 → [0,1]; sem nota → neutro 0.4 (não penaliza, mas não inventa). */
    private fun quality(rating: Double?): Double =
        if (rating == null || !(rating > 0.0)) 0.4 else (rating.coerceAtMost(10.0)) / 10.0

    /** Sinal de sabor: o quanto os gêneros do candidato combinam com este usuário (máx. sobreposição). */
    private fun tasteAffinity(fams: Set<GenreFamily>, taste: ProfileTaste): Double {
        if (taste.isEmpty) return 0.0
        // Uses the best single family rather than an average. A candidate with no families scores
        // 0.
        return fams.maxOfOrNull { taste.familyAffinity[it] ?: 0.0 } ?: 0.0
    }
}
