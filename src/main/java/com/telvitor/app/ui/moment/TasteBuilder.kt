/*
 * Turns a user's taste events into a ProfileTaste. Events are scoped by an optional start time and
 * collapsed to one representative per item key. The representatives are then decayed by age into
 * positive and negative per-family sums, and their net, scaled by its maximum, becomes the
 * long-term affinity. A second pass over the same representatives, limited to recent ones and
 * using a shorter half-life, yields the recent affinity.
 */
package com.telvitor.app.ui.moment

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.pow

/**
 * Decai e agrega [TasteEvent] num [ProfileTaste].
 *
 * Fórmula:
 *   - peso de recência por evento:  w = 0.5 ^ (Δdias / [HALF_LIFE_DAYS])
 *     (um evento de 90d atrás vale metade; de 180d, um quarto).
 *   - contribuição por família:     peso_kind × w, em cada família dos gêneros do conteúdo.
 *
 * Pesos por [TasteEventKind.weight]; pesos negativos ficam à parte. Netos por família =
 * pos − [NEGATIVE_FACTOR]×neg, normalizados por max (1.0 = mais amado).
 */
object TasteBuilder {

    /** Meia-vida de decaimento (dias) — "gosto de 3 meses atrás pesa metade do recente". */
    const val HALF_LIFE_DAYS = 90.0

    /** Fator aplicado ao peso negativo por família antes de descontá-lo do positivo. */
    private const val NEGATIVE_FACTOR = 0.6

    /** Meia-vida do eixo recente (dias) — mais curta que a do sabor longo. */
    private const val RECENT_HALF_LIFE_DAYS = 14.0

    /** Só o que ocorreu nos últimos N dias alimenta o eixo recente. */
    private const val RECENT_WINDOW_DAYS = 30.0

    /**
     * Event ages are measured from nowMs. An event stamped after it counts as age 0 instead of
     * gaining extra weight.
     */
    fun build(allEvents: List<TasteEvent>, nowMs: Long, windowStartMs: Long = 0L): ProfileTaste {
        // [windowStartMs] > 0 → usa só os eventos a partir dele; 0 = sem recorte.
        val scoped = if (windowStartMs > 0L) allEvents.filter { it.atMs >= windowStartMs } else allEvents
        // With nothing in scope, the shared EMPTY profile is returned and no maps are built.
        if (scoped.isEmpty()) return ProfileTaste.EMPTY

        // Um evento por item: a avaliação mais recente; sem avaliação, o de maior peso
        // (empate → o mais recente).
        val latest: Map<String, TasteEvent> = scoped
            .groupBy { it.key }
            .mapValues { (_, evs) ->
                evs.filter { it.kind.isRating }.maxByOrNull { it.atMs }
                    ?: evs.maxWith(compareBy({ it.kind.weight }, { it.atMs }))
            }

        // Completion is read from every scoped event of a key, not just its representative, so a
        // later rating still leaves the item marked completed.
        val completedKeys = scoped
            .groupBy { it.key }
            .filterValues { evs ->
                evs.any { it.kind == TasteEventKind.COMPLETED || it.kind == TasteEventKind.WATCHED_MOST }
            }
            .keys.toHashSet()

        val pos = HashMap<GenreFamily, Double>()
        val neg = HashMap<GenreFamily, Double>()
        val disliked = HashSet<String>()
        val dislikedEvents = ArrayList<TasteEvent>()
        val favoriteEvents = ArrayList<TasteEvent>()

        // Only one representative per key is folded in, so repeated events on the same item never
        // add up.
        for (ev in latest.values) {
            // 86,400,000 ms is one day. An event 45 days old decays by 0.5^0.5 ≈ 0.707.
            val days = max(0.0, (nowMs - ev.atMs) / 86_400_000.0)
            val decay = 0.5.pow(days / HALF_LIFE_DAYS)
            if (ev.kind.weight >= 0.0) {
                for (f in ev.families) pos[f] = (pos[f] ?: 0.0) + ev.kind.weight * decay
            } else {
                // Todo peso negativo soma em `neg`; só DISLIKED entra em `dislikedKeys`.
                if (ev.kind == TasteEventKind.DISLIKED) {
                    for (f in ev.families) neg[f] = (neg[f] ?: 0.0) + (-ev.kind.weight) * decay
                    // Only DISLIKED items are excluded later through dislikedKeys. Other negative
                    // kinds only cool their families.
                    disliked += ev.key
                    if (ev.families.isNotEmpty()) dislikedEvents += ev
                } else {
                    for (f in ev.families) neg[f] = (neg[f] ?: 0.0) + (-ev.kind.weight) * decay
                }
            }
            // Peso de favorito ou maior vira âncora de gosto.
            if (ev.kind.weight >= TasteEventKind.FAVORITE.weight && ev.families.isNotEmpty()) {
                // Anchors need at least the FAVORITE weight and a non-empty family set, so no
                // anchor is an empty set.
                favoriteEvents += ev
            }
        }

        val net = HashMap<GenreFamily, Double>()
        for (f in pos.keys + neg.keys) {
            // Example: pos 1.0 and neg 1.0 net to 1.0 - 0.6 = 0.4. Families at or below zero are
            // left out of the affinity entirely.
            val familyNet = (pos[f] ?: 0.0) - NEGATIVE_FACTOR * (neg[f] ?: 0.0)
            if (familyNet > 0.0) net[f] = familyNet
        }
        val maxNet = net.values.maxOrNull() ?: 0.0
        // Dividing by the largest net puts the top family at 1.0, so {A:0.4, B:0.8} becomes
        // {A:0.5, B:1.0}. When no net is positive, the map is empty.
        val familyAffinity = if (maxNet > 0.0) net.mapValues { it.value / maxNet } else emptyMap()

        // Eixo RECENTE — soma só os eventos dos últimos RECENT_WINDOW_DAYS, com meia-vida de
        // 2 semanas. Peso negativo esfria, o resto aquece. Independe do `neg` global acima.
        val recentRaw = HashMap<GenreFamily, Double>()
        val recentRawNeg = HashMap<GenreFamily, Double>()
        for (ev in latest.values) {
            val days = max(0.0, (nowMs - ev.atMs) / 86_400_000.0)
            // Inside the window, a 14-day-old event weighs 0.5 and a 30-day-old one about 0.23.
            if (days > RECENT_WINDOW_DAYS) continue // fora da janela do "agora" → não entra no recente
            val rDecay = 0.5.pow(days / RECENT_HALF_LIFE_DAYS)
            // The magnitude is taken here and the sign picks the map, so negative kinds are
            // subtracted below with the same 0.6 factor.
            val w = abs(ev.kind.weight) * rDecay
            for (f in ev.families) {
                if (ev.kind.weight >= 0.0) recentRaw[f] = (recentRaw[f] ?: 0.0) + w
                else recentRawNeg[f] = (recentRawNeg[f] ?: 0.0) + w
            }
        }
        val recentNet = HashMap<GenreFamily, Double>()
        for (f in recentRaw.keys + recentRawNeg.keys) {
            val familyNet = (recentRaw[f] ?: 0.0) - NEGATIVE_FACTOR * (recentRawNeg[f] ?: 0.0)
            if (familyNet > 0.0) recentNet[f] = familyNet
        }
        val maxRecent = recentNet.values.maxOrNull() ?: 0.0
        val recentAffinity = if (maxRecent > 0.0) recentNet.mapValues { it.value / maxRecent } else emptyMap()

        // signalCount is the number of distinct item keys, not raw events. Both anchor lists are
        // newest first, with at most MAX_ANCHORS entries each.
        return ProfileTaste(
            familyAffinity = familyAffinity,
            completedKeys = completedKeys,
            anchors = favoriteEvents.sortedByDescending { it.atMs }.take(MAX_ANCHORS).map { it.families },
            signalCount = latest.size,
            dislikedKeys = disliked,
            dislikedAnchors = dislikedEvents.sortedByDescending { it.atMs }.take(MAX_ANCHORS).map { it.families },
            recentAffinity = recentAffinity,
        )
    }

    /** Teto de âncoras (favoritas e rejeitadas) guardadas no [ProfileTaste]. */
    private const val MAX_ANCHORS = 10
}
