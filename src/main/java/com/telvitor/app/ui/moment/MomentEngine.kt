/*
 * Ranks candidates in one pass and keeps no state between calls. rank filters each candidate,
 * scores the survivors from momentAffinity, profile affinity, Jaccard similarity to anchors,
 * popularity and discovery using the renormalized weights from effectiveWeights, and applies
 * multiplicative penalties. It then sorts by score and hands the list to diversify. The clock and
 * seed arrive as parameters, and hash01 supplies the seed-driven values for both the tie-break
 * jitter and the discovery splash.
 */
package com.telvitor.app.ui.moment

import java.util.HashSet
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Motor determinista do modo "No Clima do seu Momento".
 *
 * Pipeline:
 *  1) dedup pela chave composta; categorias bloqueadas sempre excluídas;
 *  2) filtros **duros** (família/duração/assistidos/não-gostos/anti-tom);
 *  3) relevância de momento com piso mínimo (exceto em SURPRESA);
 *  4) score de 5 sinais renormalizado por pesos;
 *  5) diversidade leve (teto por categoria) + razão textual curta.
 *
 * **Puro e sem IO**: os sinais externos (nota e data de inclusão) entram nos
 * [MomentCandidate], o relógio é injetado. Mesmo input ⇒ mesmo output (determinismo).
 */
object MomentEngine {

    /**
     * Relevância mínima de momento para um título valer elegível; abaixo disso
     * o título é descartado (exceto em SURPRESA).
     */
    private const val RELEVANCE_FLOOR = 0.20

    /** Até quantos dias desde a inclusão o título conta como "recente". */
    private const val RECENT_DAYS = 180.0

    fun rank(
        candidates: List<MomentCandidate>,
        taste: ProfileTaste,
        request: MomentRequest,
        weights: MomentWeights = MomentWeights(),
        nowMs: Long = System.currentTimeMillis(),
    ): List<MomentPick> {
        val mood = request.mood
        val moodWeights: Map<GenreFamily, Double> = GenreTaxonomy.moodWeights(mood)
        val blocked: Set<GenreFamily> = GenreTaxonomy.excludedFamilies(mood)
        val effective = effectiveWeights(weights, taste)
        // Takes the three families with the highest affinity. With fewer entries all of them are
        // kept, and an empty map gives an empty set, which later disables the "combines with your
        // taste" reason.
        val likedFamilies = taste.familyAffinity.entries
            .sortedByDescending { it.value }.take(3).map { it.key }.toSet()

        val scored = ArrayList<MomentPick>(candidates.size)
        val seen = HashSet<String>()
        for (c in candidates) {
            val k = c.key()
            // The key prefixes the id with the content type, so a movie and a series sharing an id
            // are both kept. For true duplicates the first occurrence wins.
            if (!seen.add(k)) continue                       // dedup pela chave
            if (c.posterUrl.isNullOrBlank() || c.title.isBlank()) continue // exige pôster e título
            if (GenreTaxonomy.isBlockedCategory(c.categoryName)) continue   // sempre bloqueado
            if (request.familySafe && !FamilySafety.isFamilySafe(c)) continue

            val families = GenreTaxonomy.familiesOf(c.categoryName, c.genre)
            // One excluded family is enough to drop the title, even if its other families fit the
            // mood.
            if (families.any { it in blocked }) continue      // anti-tom inegociável

            if (k in taste.dislikedKeys) continue             // não-gosto explícito sempre exclui
            val watched = k in taste.completedKeys
            if (request.excludeWatched && watched) continue
            val maxDur = request.duration.maxMinutes
            val dur = c.durationMinutes
            // An unknown duration passes this filter and is only penalized later, by 10%.
            if (maxDur != null && dur != null && dur > maxDur) continue

            val moment = momentAffinity(mood, moodWeights, families)
            // SURPRESA never drops here because momentAffinity returns a fixed 0.5 for it. For
            // other moods, a title whose affinity is 0.15 falls below the 0.20 floor and is
            // skipped.
            if (mood != MomentMood.SURPRESA && moment < RELEVANCE_FLOOR) continue

            // Uses the best affinity among the title's families. Families absent from the map
            // count as 0.
            val profile = if (families.isEmpty()) 0.0 else families.maxOf { taste.familyAffinity[it] ?: 0.0 }
            val similarity = if (taste.anchors.isEmpty() || families.isEmpty()) 0.0
                else taste.anchors.maxOf { anchor -> jaccard(families, anchor) }
            val pop = popularity(c, nowMs)
            val discovery = discovery(c, families, likedFamilies, taste, watched, request.seed)

            // Weights sum to 1. Moment, similarity, popularity and discovery each stay within
            // 0..1, and the final value is clamped before it is stored.
            var score = effective.moment * moment + effective.profile * profile +
                effective.similarity * similarity + effective.popularity * pop +
                effective.discovery * discovery
            if (maxDur != null && dur == null) score *= 0.90 // penalidade leve p/ título sem duração
            // Penalties compound. A watched title that was also already shown keeps 0.70 × 0.55 =
            // 0.385 of its score.
            if (watched) score *= 0.70
            if (taste.dislikedAnchors.any { anchor -> jaccard(families, anchor) >= 0.67 }) score *= 0.85
            if (k in request.alreadyShown) score *= 0.55     // penaliza repetição de lote/refresh
            // hash01 returns a value in [0,1), so the jitter lies in [-0.02, 0.02). Seed 0 turns
            // it off.
            if (request.seed != 0L) score += (hash01(request.seed, k) - 0.5) * 0.04 // desempate estável

            scored.add(MomentPick(c, score.coerceIn(0.0, 1.0), reasonFor(mood, moodWeights, families, taste, likedFamilies, discovery)))
        }

        // Sorting first lets diversify fill by score and keep overflow picks in score order.
        return diversify(scored.sortedByDescending { it.score }, request.limit)
    }

    // ── pesos renormalizados ─────────────────────────────────────────────
    /** Zera os sinais de perfil sem gosto conhecido e renormaliza a soma para 1. */
    internal fun effectiveWeights(weights: MomentWeights, taste: ProfileTaste): MomentWeights {
        val emptyTaste = taste.isEmpty
        // With no known taste, the profile and similarity weights are dropped before
        // renormalizing. Example: 0.4, 0.2, 0.1, 0.2, 0.1 becomes 0.4, 0, 0, 0.2, 0.1 with total
        // 0.7, so moment ends up at about 0.571.
        val w = if (emptyTaste) weights.copy(profile = 0.0, similarity = 0.0) else weights
        val total = w.moment + w.profile + w.similarity + w.popularity + w.discovery
        // The default is returned as constructed, without passing through this normalization.
        if (total <= 0.0) return MomentWeights() // sem pesos válidos, usa o padrão
        return MomentWeights(
            moment = w.moment / total,
            profile = w.profile / total,
            similarity = w.similarity / total,
            popularity = w.popularity / total,
            discovery = w.discovery / total,
        )
    }

    /**
     * Ajuste de momento de [families]: a família de maior peso domina, as demais
     * somam 15% do seu peso cada.
     */
    internal fun momentAffinity(
        mood: MomentMood,
        moodWeights: Map<GenreFamily, Double>,
        families: Set<GenreFamily>,
    ): Double {
        if (mood == MomentMood.SURPRESA) return 0.5 // valor neutro
        // Families with no weight for the mood are ignored. If none has a weight the result is 0,
        // which fails the relevance floor.
        val rel = families.mapNotNull { moodWeights[it] }.sortedDescending()
        if (rel.isEmpty()) return 0.0
        // Example: weights 0.9 and 0.4 give 0.9 + 0.4 × 0.15 = 0.96. Weights 0.9 and 0.8 give
        // 1.02, which is capped at 1.0.
        val secondaries = rel.drop(1).sum() * 0.15
        return min(1.0, rel.first() + secondaries)
    }

    /** Popularidade 0..1: mistura a nota com quão recente é a inclusão do título. */
    internal fun popularity(c: MomentCandidate, nowMs: Long): Double {
        // A missing or non-positive rating counts as 0.4. A rating above 10 is capped.
        val voteSignal = c.rating?.takeIf { it > 0.0 }?.let { min(it, 10.0) / 10.0 } ?: 0.4
        val ageDays = if (c.addedAt > 0L) (nowMs - c.addedAt) / 86_400_000.0 else Double.MAX_VALUE
        // Example: rating 8, added 45 days ago, gives 0.8 × 0.85 + 0.75 × 0.15 = 0.7925. A missing
        // addedAt makes the age infinite, so recency is 0.
        val recencySignal = if (ageDays <= RECENT_DAYS) (1.0 - ageDays / RECENT_DAYS) else 0.0
        return min(1.0, voteSignal * 0.85 + recencySignal * 0.15)
    }

    /**
     * Descoberta: bônus alto quando o título foge do costume (não toca famílias do
     * top 3), moderado se toca algo do gosto, alto sem perfil.
     */
    private fun discovery(
        c: MomentCandidate,
        families: Set<GenreFamily>,
        likedFamilies: Set<GenreFamily>,
        taste: ProfileTaste,
        watched: Boolean,
        seed: Long,
    ): Double {
        if (watched) return 0.0 // conteúdo já visto não conta como "descoberta"
        // Results land in 0.80..<1.0 for unfamiliar titles and 0.24..<0.44 for titles touching a
        // liked family. Watched titles get 0.
        val stranger = if (taste.isEmpty) 1.0
            else if (families.none { it in likedFamilies }) 1.0 else 0.30
        // The seed is mixed with a constant so the splash differs from the tie-break hash for the
        // same seed. The splash still applies when the seed is 0.
        val splash = hash01(seed xor 0x5DEECE66DL, c.key())
        return min(1.0, 0.80 * stranger + 0.20 * splash)
    }

    /** Jaccard entre dois conjuntos de famílias. */
    private fun jaccard(a: Set<GenreFamily>, b: Set<GenreFamily>): Double {
        if (a.isEmpty() || b.isEmpty()) return 0.0
        val inter = a.count { it in b }
        // Intersection over union. Example: {A,B} vs {B,C} gives 1/(2+2−1) = 1/3, and identical
        // sets give 1.0.
        return inter.toDouble() / (a.size + b.size - inter)
    }

    // ── diversidade leve ─────────────────────────────────────────────────
    private fun diversify(ranked: List<MomentPick>, limit: Int): List<MomentPick> {
        // Example: limit 5 gives cap 3, limit 10 gives cap 5, and limit 1 still gives cap 2.
        val cap = max(2, (limit + 1) / 2) // teto folgado por categoria
        val perCategory = HashMap<String, Int>()
        val out = ArrayList<MomentPick>(limit)
        val overflow = ArrayList<MomentPick>()
        for (p in ranked) {
            if (out.size >= limit) break
            // All picks without a categoryId share a single bucket.
            val cat = p.candidate.categoryId ?: "?"
            val used = perCategory[cat] ?: 0
            if (used < cap) {
                out.add(p)
                perCategory[cat] = used + 1
            } else {
                overflow.add(p)
            }
        }
        // Overflow picks are appended after the capped ones. A high-scoring pick that hit the cap
        // can therefore end up below lower-scored picks from other categories.
        for (p in overflow) { // completa com o que estourou o teto, em ordem de score
            if (out.size >= limit) break
            out.add(p)
        }
        return out
    }

    // ── razão textual curta ──────────────────────────────────────────────
    private fun reasonFor(
        mood: MomentMood,
        moodWeights: Map<GenreFamily, Double>,
        families: Set<GenreFamily>,
        taste: ProfileTaste,
        likedFamilies: Set<GenreFamily>,
        discoveryScore: Double,
    ): String {
        // Família que mais pesa para o humor escolhido (a do momento).
        val moodFamily = families.maxByOrNull { moodWeights.getOrDefault(it, 0.0) }
        // Branch order decides the text. SURPRESA comes first, and a liked-family match outranks
        // the plain mood text when the mood family weighs at least 0.5.
        return when {
            mood == MomentMood.SURPRESA ->
                if (moodFamily != null) "Para surpreender: ${moodFamily.display}" else "Escolhido para surpreender"
            // afinidade com o gosto do perfil tem prioridade sobre o clima.
            families.any { it in likedFamilies } && (moodFamily != null && moodWeights.getOrDefault(moodFamily, 0.0) >= 0.5) ->
                "${moodFamily.display} — combina com o que você costuma assistir"
            moodFamily != null && moodWeights.getOrDefault(moodFamily, 0.0) >= 0.5 ->
                "${moodFamily.display} para o seu momento"
            // Only unfamiliar, unwatched titles reach 0.8, because titles touching liked families
            // top out below 0.44.
            moodFamily != null && discoveryScore >= 0.8 && !taste.isEmpty ->
                "${moodFamily.display} — algo um pouco diferente do seu costume"
            moodFamily != null -> "Tem ${moodFamily.display.lowercase()}, no clima do seu momento"
            else -> "No clima do seu momento"
        }
    }

    /** Número estável em [0,1) a partir do seed (desempate determinista). */
    private fun hash01(seed: Long, k: String): Double {
        var h = seed * 31L + k.hashCode()
        // Mistura de bits para espalhar o seed.
        h = h xor (h ushr 33)
        // The multiplication wraps around on overflow, which is part of the bit mixing.
        h *= -49064778989728563L
        h = h xor (h ushr 29)
        // The remainder lies in (−10000, 10000), so taking its absolute value and dividing gives a
        // value in [0,1) with four decimal steps.
        return abs((h % 10_000L).toDouble()) / 10_000.0
    }
}
