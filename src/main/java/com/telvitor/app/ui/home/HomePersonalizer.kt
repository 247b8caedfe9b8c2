/*
 * Orders Home rows and hero items by a profile's genre-family affinity, using functions whose
 * output depends only on their inputs. reorderRows scores each row through rowAffinity and refills
 * only the unpinned positions in that order. orderHero blends affinity, recency and rating into
 * one score, leaves out disliked titles when enough others remain, and uses heroKey to halve the
 * score of completed ones.
 */
package com.telvitor.app.ui.home

import com.telvitor.app.domain.FeaturedContentType
import com.telvitor.app.domain.HomeFeaturedItem
import com.telvitor.app.ui.moment.GenreTaxonomy
import com.telvitor.app.ui.moment.ProfileTaste

/**
 * A Home personalizada a partir do taste map (GenreTaxonomy + afinidade por família).
 * Determinístico.
 */
object HomePersonalizer {

    /**
     * Afinidade de uma PRATELEIRA = MAIOR afinidade entre as FAMÍLIAS encontradas no
     * seu TÍTULO (GenreTaxonomy.familiesIn). Sem família reconhecida, SINAL ZERO.
     */
    fun rowAffinity(title: String, taste: ProfileTaste): Double =
        GenreTaxonomy.familiesIn(title)
            .maxOfOrNull { taste.familyAffinity[it] ?: 0.0 } ?: 0.0

    /**
     * Reordena as prateleiras NÃO-FIXADAS: MAIOR afinidade primeiro (desempate
     * estável). Com gosto vazio ou sem familyAffinity devolve a lista INALTERADA.
     * Fixadas mantêm sua posição.
     */
    fun reorderRows(
        slots: List<HomeRowSlot>,
        taste: ProfileTaste,
        pinnedIds: Set<String>,
    ): List<HomeRowSlot> {
        if (taste.isEmpty || taste.familyAffinity.isEmpty()) return slots
        val movable = slots.filter { it.categoryId !in pinnedIds }
            .sortedByDescending { rowAffinity(it.title, taste) }
        var i = 0
        // Pinned slots are returned where they are, and each unpinned position takes the next
        // movable row: A (pinned), B (0.2), C (0.8) becomes A, C, B.
        return slots.map { if (it.categoryId in pinnedIds) it else movable[i++] }
    }

    /**
     * Ordena o hero por afinidade de gênero, recência e nota; itens já concluídos
     * têm a pontuação reduzida à metade.
     */
    fun orderHero(
        items: List<HomeFeaturedItem>,
        meta: (HomeFeaturedItem) -> HeroMeta?,
        taste: ProfileTaste,
    ): List<HomeFeaturedItem> {
        if (taste.isEmpty || items.size < 2) return items
        // Rejeitados ficam FORA; se não sobram ao menos 3 itens, usa o conjunto inteiro.
        val eligible = items.filterNot { heroKey(it) in taste.dislikedKeys }
        // With fewer than three eligible items, the disliked ones come back and are scored like
        // any other item.
        val pool = if (eligible.size >= 3) eligible else items
        val recencyOrder = pool.sortedByDescending { it.addedAt }
        return pool
            .map { item ->
                val m = meta(item)
                val affinity = m?.families?.maxOfOrNull { taste.familyAffinity[it] ?: 0.0 } ?: 0.0
                // The newest item gets 1.0, and each older one gets less: with 4 items the oldest
                // gets 1 - 3/4 = 0.25.
                val recency = 1.0 - (recencyOrder.indexOf(item).toDouble() / pool.size)
                // A rating of 8.0 gives 0.8, ratings above 10 are capped at 1.0, and a missing or
                // non-positive rating defaults to 0.4.
                val quality = m?.rating?.takeIf { it > 0.0 }?.let { minOf(it, 10.0) / 10.0 } ?: 0.4
                // The weights sum to 1.0. For example, affinity 0.6, recency 1.0 and quality 0.8
                // give 0.33 + 0.25 + 0.16 = 0.74.
                val gosto = affinity * AFFINITY_WEIGHT + recency * RECENCY_WEIGHT + quality * QUALITY_WEIGHT
                // Concluído perde metade da pontuação para sair do topo.
                val score = if (heroKey(item) in taste.completedKeys) gosto * COMPLETED_HERO_MULT else gosto
                item to score
            }
            // desempate determinístico (sort é estável).
            .sortedByDescending { it.second }
            .map { it.first }
    }

    // m:<id> filme · s:<id> série.
    private fun heroKey(item: HomeFeaturedItem): String =
        (if (item.contentType == FeaturedContentType.MOVIE) "m:" else "s:") + item.id

    private const val COMPLETED_HERO_MULT = 0.5

    private const val AFFINITY_WEIGHT = 0.55
    private const val RECENCY_WEIGHT = 0.25
    private const val QUALITY_WEIGHT = 0.20
}
