/*
 * Builds the candidate lists behind the personalized home carousels. A taste profile is loaded
 * once under a timeout, and callers pass it into forYou, discovery or materialize. Those methods
 * request candidate pools from CandidatePoolBuilder, narrow them by genre family, excluded keys,
 * media type and rating, and then order them with MomentEngine, or with SimilarityRanker for the
 * anchor-based row. Pool failures and empty inputs become empty lists at each stage. The
 * familyMode lambda is read on every call, so a toggle takes effect on the next request without
 * rebuilding the service.
 */
package com.telvitor.app.ui.home

import com.telvitor.app.ui.moment.CandidatePoolBuilder
import com.telvitor.app.ui.moment.GenreFamily
import com.telvitor.app.ui.moment.GenreTaxonomy
import com.telvitor.app.ui.moment.MomentCandidate
import com.telvitor.app.ui.moment.MomentContentType
import com.telvitor.app.ui.moment.MomentDuration
import com.telvitor.app.ui.moment.MomentEngine
import com.telvitor.app.ui.moment.MomentMood
import com.telvitor.app.ui.moment.MomentRequest
import com.telvitor.app.ui.moment.MomentWeights
import com.telvitor.app.ui.moment.ProfileTaste
import com.telvitor.app.ui.moment.SimilarityRanker
import com.telvitor.app.ui.moment.SimilarityTarget
import com.telvitor.app.ui.moment.TasteLoader
import com.telvitor.app.ui.moment.key
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Motor de personalização da Home, gated por flag.
 *
 * Garantias:
 *  - Flag OFF → [loadTaste] devolve [ProfileTaste.EMPTY]; a camada UI consulta [enabled].
 *  - Só chaves de conteúdo e afinidades de gênero entram no ranqueamento.
 *  - Cada etapa tem resultado vazio seguro; falha do pool nunca vaza pra UI.
 *  - [familyMode] é repassado ao ranqueamento de cada carrossel.
 */
class HomePersonalizationService(
    private val poolBuilder: CandidatePoolBuilder,
    private val tasteLoader: TasteLoader,
    /** Flag global da Home personalizada. */
    private val homeEnabled: () -> Boolean,
    /**
     * Espelha o checkbox Modo Família da lista; repassado ao [MomentEngine] e ao
     * [SimilarityRanker].
     */
    private val familyMode: () -> Boolean = { false },
) {
    /** Se a Home personalizada está ligada. */
    val enabled: Boolean get() = homeEnabled()

    /**
     * Carrega o vetor de gosto sob [TASTE_TIMEOUT_MS]. Flag OFF, timeout ou erro →
     * [ProfileTaste.EMPTY].
     */
    suspend fun loadTaste(): ProfileTaste {
        // The flag is checked first, so tasteLoader is never called while the feature is off.
        if (!enabled) return ProfileTaste.EMPTY
        // A loader exception becomes null through runCatching, and an expired timeout also yields
        // null, so either case falls through to EMPTY.
        return withTimeoutOrNull(TASTE_TIMEOUT_MS) {
            runCatching { tasteLoader.load() }.getOrNull()
        } ?: ProfileTaste.EMPTY
    }

    /**
     * "Para você": pool nas famílias de maior afinidade, ordenado por [MomentEngine] com mood
     * SURPRESA. Vazio → lista vazia (carrossel some).
     */
    suspend fun forYou(taste: ProfileTaste): List<MomentCandidate> {
        // An empty taste returns before any pool request is made.
        if (taste.isEmpty) return emptyList()
        // This can be empty even for a non-empty taste, for example when every affinity is below
        // 0.3.
        val families = topFamilies(taste)
        if (families.isEmpty()) return emptyList()
        val pool = runCatching {
            // Peso de cada família = afinidade do gosto (0.5 se ausente).
            val weights = families.associateWith { taste.familyAffinity[it] ?: 0.5 }
            val familyHints = CandidatePoolBuilder.genreQueriesFor(families)
            poolBuilder.build(familyWeights = weights, genreQueries = familyHints)
        }.getOrElse { emptyList() }
        // The builder only receives weights and query hints, so its output is filtered again; a
        // candidate is kept if any one of its families is among the top ones.
        val inTop = pool.filter { c -> GenreTaxonomy.familiesOf(c.categoryName, c.genre).any { it in families } }
        val request = MomentRequest(
            mood = MomentMood.SURPRESA, duration = MomentDuration.ANY, limit = ROW_SIZE,
            familySafe = familyMode(),
        )
        // The request caps the row at 20, and the ranking scores are dropped, keeping only the
        // candidates in ranked order.
        return MomentEngine.rank(inTop, taste, request, MomentWeights()).map { it.candidate }
    }

    /**
     * "Descubra famílias novas": candidatos FORA do top-famílias do gosto + rating ≥ 6.5,
     * ranqueados só com os concluídos/rejeitados do gosto. Vazio → omite.
     */
    suspend fun discovery(
        taste: ProfileTaste,
        excludedKeys: Set<String>,
        seed: Long,
    ): List<MomentCandidate> {
        if (taste.isEmpty) return emptyList()
        // Unlike forYou, the top families are used here to exclude candidates rather than to
        // select them.
        val topFamilies = topFamilies(taste)
        // Pool amplo (includeAll) pra ir além das famílias do topo.
        val pool = runCatching {
            // With empty weights and hints plus includeAll, the pool is not tied to any family,
            // and the seed drives its rotation.
            poolBuilder.build(
                familyWeights = emptyMap(), genreQueries = emptyList(), surpriseMode = true, seed = seed,
            )
        }.getOrElse { emptyList() }
        // A candidate with no known family is dropped, and a null rating counts as 0.0, so unrated
        // titles never pass the 6.5 minimum.
        val filtered = pool.filter { c ->
            val cFams = GenreTaxonomy.familiesOf(c.categoryName, c.genre)
            c.key() !in excludedKeys &&
                cFams.isNotEmpty() &&
                cFams.none { it in topFamilies } &&
                (c.rating ?: 0.0) >= MIN_DISCOVERY_RATING
        }
        // Sem reforço de afinidade: só concluídos e rejeitados.
        val discTaste = ProfileTaste.EMPTY.copy(
            completedKeys = taste.completedKeys, dislikedKeys = taste.dislikedKeys,
        )
        // The same seed is given to both the pool build and the ranking request.
        val request = MomentRequest(
            mood = MomentMood.SURPRESA, duration = MomentDuration.ANY, limit = ROW_SIZE,
            seed = seed, familySafe = familyMode(),
        )
        return MomentEngine.rank(filtered, discTaste, request, MomentWeights()).map { it.candidate }
    }

    /**
     * Materializa um carrossel do PLANO em candidatos, filtra concluídos/rejeitados/já-emitidos
     * e respeita Modo Família. Falha/sem-dado → vazio (o carrossel some).
     */
    suspend fun materialize(
        plan: HomeCarouselPlan,
        taste: ProfileTaste,
        excludedKeys: Set<String>,
        seed: Long,
    ): List<MomentCandidate> {
        // Family names that match no GenreFamily constant make valueOf throw, and they are
        // silently skipped, so a plan listing one valid and one unknown name yields a one-element
        // set.
        val families = plan.families.mapNotNull { runCatching { GenreFamily.valueOf(it) }.getOrNull() }.toSet()
        // This is read once, so every branch below sees the same Family Mode value for this call.
        val familyModeOn = familyMode()
        // This filter is applied only in the branches that go through rankMaterialized; for_you,
        // discovery and because_you_watched do not use it.
        val mediaFilter: (MomentCandidate) -> Boolean = when (plan.media) {
            "movie" -> { c -> c.type == MomentContentType.MOVIE }
            "series" -> { c -> c.type == MomentContentType.SERIES }
            else -> { _ -> true }
        }
        // Dispatch is on the plan's kind string, and any kind not listed yields an empty carousel.
        return when (plan.kind) {
            // "Acervo inteiro": pool das famílias do plano com rating mínimo.
            "undiscovered" -> {
                // If no plan family parsed, poolFor returns an empty list and so does this branch.
                poolFor(families)
                    .filter { (it.rating ?: 0.0) >= MIN_DISCOVERY_RATING }
                    .let { rankMaterialized(familyModeOn, excludedKeys, mediaFilter, it, taste) }
            }
            // Para você: reaproveita forYou e só remove os excluídos.
            "for_you" -> forYou(taste).filter { it.key() !in excludedKeys }
            "discovery" -> discovery(taste, excludedKeys, seed)
            // Tema / relacionados: pool das famílias do plano, ranqueado com o gosto completo.
            "theme", "related" -> rankMaterialized(
                familyModeOn, excludedKeys, mediaFilter, poolFor(families), taste,
            )
            // Porque você assistiu "X": similares ao título-âncora, ordenados por similaridade.
            "because_you_watched" -> {
                // Without an anchor title in the taste there is nothing to compare against, so the
                // row is omitted.
                val anchor = taste.anchor ?: return emptyList()
                // The anchor itself is removed, along with the excluded keys, so it cannot
                // recommend itself.
                val pool = poolFor(anchor.families).filter { it.key() !in excludedKeys && it.key() != anchor.key }
                // Only the anchor's key and families are passed as the target; the two other
                // fields are null, and results are capped at 20.
                SimilarityRanker.rank(
                    SimilarityTarget(anchor.key, anchor.families, null, null), pool, taste, ROW_SIZE, familyModeOn,
                )
            }
            // Séries por família: pool das famílias do plano, ranqueado com o gosto completo.
            "series_for_you" -> rankMaterialized(
                familyModeOn, excludedKeys, mediaFilter, poolFor(families), taste,
            )
            // Descubra por tema: pool das famílias do plano, gosto só com concluídos/rejeitados.
            "discovery_theme" -> rankMaterialized(
                familyModeOn, excludedKeys, mediaFilter, poolFor(families),
                ProfileTaste.EMPTY.copy(completedKeys = taste.completedKeys, dislikedKeys = taste.dislikedKeys),
                seed = seed,
            )
            // Trilhas de maratona: pool das famílias do plano com rotação por seed.
            "marathon" -> rankMaterialized(
                familyModeOn, excludedKeys, mediaFilter, poolFor(families), taste,
                seed = seed,
            )
            // Tipo desconhecido: carrossel vazio.
            else -> emptyList()
        }
    }

    // Shared tail for most plan kinds. It drops excluded keys and wrong media types, then ranks
    // with a SURPRESA, any-duration, diversified request. Seed 0 is used when the caller gives no
    // rotation, and the limit defaults to 20.
    private fun rankMaterialized(
        familyModeOn: Boolean,
        excludedKeys: Set<String>,
        mediaFilter: (MomentCandidate) -> Boolean,
        pool: List<MomentCandidate>,
        taste: ProfileTaste,
        seed: Long = 0,
        topLimit: Int = ROW_SIZE,
    ): List<MomentCandidate> {
        val candidates = pool.filter { it.key() !in excludedKeys && mediaFilter(it) }
        val req = MomentRequest(
            mood = MomentMood.SURPRESA, duration = MomentDuration.ANY, limit = topLimit,
            seed = seed, familySafe = familyModeOn,
        )
        return MomentEngine.rank(candidates, taste, req, MomentWeights()).map { it.candidate }
    }

    // Every family gets equal weight 1.0, unlike forYou, which weights by affinity. Build failures
    // become an empty pool, and the result is filtered again to candidates in at least one
    // requested family.
    private suspend fun poolFor(families: Set<GenreFamily>): List<MomentCandidate> {
        if (families.isEmpty()) return emptyList()
        return runCatching {
            val weights = families.associateWith { 1.0 }
            val familyHints = CandidatePoolBuilder.genreQueriesFor(families)
            poolBuilder.build(familyWeights = weights, genreQueries = familyHints)
        }.getOrElse { emptyList() }
            .filter { c -> GenreTaxonomy.familiesOf(c.categoryName, c.genre).any { it in families } }
    }

    // Keeps the three highest affinities, then drops those below 0.3. For example, {A:0.9, B:0.4,
    // C:0.2, D:0.1} takes A, B and C, and the threshold leaves {A, B}.
    private fun topFamilies(taste: ProfileTaste): Set<GenreFamily> =
        taste.familyAffinity.entries.sortedByDescending { it.value }.take(3)
            .filter { it.value >= 0.3 }.map { it.key }.toSet()

    companion object {
        const val ROW_SIZE = 20
        // This is an inclusive minimum, shared by the discovery row and the undiscovered plan
        // kind.
        private const val MIN_DISCOVERY_RATING = 6.5
        /** Limite do carregamento do gosto; estourou → gosto vazio. */
        private const val TASTE_TIMEOUT_MS = 1_500L
    }
}
