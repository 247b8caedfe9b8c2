/*
 * Produces the detail-enriched list of moment recommendations for one profile and request.
 * recommend asks prepare for a candidate pool and the profile's taste, which are built
 * concurrently and cached in a companion map shared by every instance. It then ranks them with
 * MomentEngine, and if that yields nothing it ranks again with empty taste. enrich fetches movie
 * details in batches of four under a shared time budget and drops picks that overrun the duration
 * plan or fail the rating checks. The companion's parsing helpers supply those checks.
 */
package com.telvitor.app.ui.moment

import com.telvitor.app.data.catalog.CatalogResult
import com.telvitor.app.data.repository.CatalogIndexRepository
import com.telvitor.app.data.repository.CatalogRepository
import com.telvitor.app.data.repository.FavoriteRepository
import com.telvitor.app.data.repository.PlaybackProgressRepository
import com.telvitor.app.data.repository.RatingRepository
import com.telvitor.app.data.repository.WatchHistoryRepository
import com.telvitor.app.domain.MovieDetails
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Orquestrador do "Filme do Momento": junta o acervo carregado com o
 * histórico/favoritos/avaliações do perfil e devolve a lista de recomendações
 * pronta para a UI.
 */
class MomentRecommendationService(
    private val catalog: CatalogRepository,
    private val index: CatalogIndexRepository?,
    private val progressRepo: PlaybackProgressRepository,
    private val historyRepo: WatchHistoryRepository,
    private val favoriteRepo: FavoriteRepository,
    private val ratingRepo: RatingRepository? = null,
    private val prefs: PersonalizationPrefs? = null,
    private val profileKey: String,
    private val weightsProvider: () -> MomentWeights = { MomentWeights() },
    private val ttlProvider: () -> Long = { TTL_MS },
) {
    /** Snapshot preparado: pool de candidatos + taste, reaproveitável entre pedidos
     *  com o mesmo perfil, humor e duração (por exemplo, só com outro limit). */
    data class Prepared(
        val pool: List<MomentCandidate>,
        val taste: ProfileTaste,
        val atMs: Long,
    )

    // Both helpers are built once per instance; tasteLoader also yields the signature that keys
    // the cache, so a change in the profile's signals produces a new cache entry.
    private val tasteLoader = TasteLoader(catalog, progressRepo, historyRepo, favoriteRepo, ratingRepo, prefs)
    private val poolBuilder = CandidatePoolBuilder(catalog, index)

    /**
     * Monta as recomendações para o pedido. O limit do pedido decide quantas
     * devolver.
     */
    suspend fun recommend(requestIn: MomentRequest): MomentResult = withContext(Dispatchers.Default) {
        /**
         * The caller's familySafe is always overwritten: family filtering follows prefs alone and
         * is false when prefs is null.
         */
        val request = requestIn.copy(familySafe = prefs?.familyMode == true)
        val start = System.currentTimeMillis()
        /**
         * Any exception from prepare degrades to an empty pool and empty taste, so the caller gets
         * a result with no cards instead of an error.
         */
        val prep = try {
            prepare(request)
        } catch (e: Exception) {
            null
        }
        val taste = prep?.taste ?: ProfileTaste.EMPTY
        val pool = prep?.pool.orEmpty()

        // Pede o dobro do que vai mostrar para os filtros de duração e
        // classificação poderem descartar alguns sem deixar a lista curta.
        val picks = if (pool.isEmpty()) emptyList()
            else MomentEngine.rank(pool, taste, request.copy(limit = request.limit * 2), weightsProvider())

        // Se o ranqueamento com o gosto do perfil não trouxe nada, ranqueia de
        // novo sem gosto (fallback anônimo).
        val fallback = picks.isEmpty()
        /**
         * With an empty pool this still calls rank on that empty pool, and the result is flagged
         * as a fallback.
         */
        val ranked = if (picks.isEmpty())
            MomentEngine.rank(pool, ProfileTaste.EMPTY, request.copy(limit = request.limit * 2), weightsProvider())
        else picks

        val cards = enrich(ranked, request)
        /**
         * personalized needs both a non-fallback ranking and non-empty taste; personalizationOff is true
         * only when prefs exist and are disabled.
         */
        MomentResult(
            request = request,
            cards = cards,
            fallback = fallback,
            personalized = !fallback && !taste.isEmpty,
            elapsedMs = System.currentTimeMillis() - start,
            personalizationOff = prefs?.enabled == false,
            familyMode = request.familySafe,
        )
    }

    /** Prepara (ou reaproveita do cache TTL) o pool + taste para [request]. */
    private suspend fun prepare(request: MomentRequest): Prepared {
        val signature = tasteLoader.signature()
        // The loaded catalog size is part of the key, so loading more items misses the cache.
        // limit is not part of the key, so requests that differ only in limit share one entry.
        val key = "$profileKey|${request.mood.id}|${request.duration.id}|" +
            "${catalog.totalLoaded()}|$signature|$RULES_VERSION"
        val now = System.currentTimeMillis()
        // ttlProvider is read on every lookup. An expired entry is not removed here; it is
        // overwritten when the rebuilt result has a non-empty pool.
        cache[key]?.let { cached ->
            if (now - cached.atMs < ttlProvider()) return cached
        }
        // Inside coroutineScope, a failure in either job cancels the other and propagates to the
        // catch in recommend, so nothing is cached.
        return coroutineScope {
            val poolJob = async {
                poolBuilder.build(
                    familyWeights = GenreTaxonomy.moodWeights(request.mood),
                    genreQueries = genreQueries(request.mood),
                    surpriseMode = request.mood == MomentMood.SURPRESA,
                    seed = request.seed,
                )
            }
            // Taste is loaded with the same timestamp that later stamps the cache entry and drives
            // its TTL.
            val tasteJob = async { tasteLoader.load(now) }
            val pool = poolJob.await()
            val taste = tasteJob.await()
            Prepared(pool, taste, now)
        }.also { result ->
            // Só cacheia preparo com pool para não persistir um estado vazio durante o TTL.
            if (result.pool.isNotEmpty()) {
                // This is a crude bound: once the map holds more than 24 entries it is emptied
                // before the insert, so it never exceeds 25.
                if (cache.size > 24) cache.clear()
                cache[key] = result
            }
        }
    }

    /**
     * Busca sinopse, duração real e classificação dos candidatos ranqueados, em
     * lotes paralelos de 4, até completar o limit do pedido. Descarta o que
     * estoura a duração do plano, o que tem classificação adulta e, no modo
     * família, o que a classificação não permitir.
     *
     * Quando os detalhes trazem duração legível, ela substitui o número do
     * acervo e o filme só aparece se couber no plano. Filme sem duração nenhuma
     * (nem no acervo, nem nos detalhes) é mantido: não dá para afirmar que ele
     * estoura o plano.
     */
    private suspend fun enrich(ranked: List<MomentPick>, request: MomentRequest): List<MomentCard> {
        val out = ArrayList<MomentCard>(request.limit)
        val budget = request.duration.maxMinutes
        // The deadline is checked only before a batch starts, so a batch begun just before it can
        // still run up to the 3 s per-movie ceiling past it.
        val deadline = System.currentTimeMillis() + ENRICH_BUDGET_MS
        var i = 0
        // Example: with limit 5 and 10 ranked picks, the first batch covers indices 0–3. If all
        // four pass, the second batch still fetches four details, but only its first passing pick
        // is kept.
        while (i < ranked.size && out.size < request.limit) {
            val slice = ranked.subList(i, minOf(i + 4, ranked.size))
            i += slice.size
            // Só busca detalhes enquanto há orçamento; passado o prazo, o lote
            // entra sem detalhes.
            val fetched: List<MovieDetails?> = if (System.currentTimeMillis() < deadline) coroutineScope {
                // Each pick gets its own async, and awaitAll returns results in slice order, so
                // fetched[idx] below matches slice[idx].
                slice.map { pick ->
                    async {
                        // Só filmes têm detalhes buscados; séries ficam com os
                        // dados do próprio candidato.
                        if (pick.candidate.type != MomentContentType.MOVIE) return@async null
                        // Teto de 3 s por filme, para um único pedido lento não
                        // segurar o lote inteiro.
                        withTimeoutOrNull(3_000L) {
                            (catalog.loadMovieDetails(pick.candidate.id) as? CatalogResult.Success)?.data
                        }
                    }
                }.awaitAll()
            } else List(slice.size) { null }

            slice.forEachIndexed { idx, pick ->
                if (out.size >= request.limit) return@forEachIndexed
                // Example: a label "1h44min" parses to 104 and replaces the catalog's minutes, so
                // under a 90-minute budget the pick is dropped. An unreadable label falls back to
                // the catalog value.
                val details = fetched[idx]
                // A duração lida dos detalhes tem prioridade; sem ela, vale a do acervo.
                val minutes = details?.durationLabel?.let { parseMinutes(it) }
                    ?: pick.candidate.durationMinutes
                // Sem informação de duração (nem do acervo, nem dos detalhes), o
                // filme entra: não dá para afirmar que ele estoura o plano.
                if (budget != null && minutes != null && minutes > budget) return@forEachIndexed
                // Classificação adulta fica de fora; ausente ou ilegível passa.
                if (isAdultRating(details?.ageRating)) return@forEachIndexed
                // Modo Família: só passa o que FamilySafety permitir para a classificação.
                if (request.familySafe && !FamilySafety.ageRatingAllowed(details?.ageRating)) return@forEachIndexed
                // A blank plot becomes a null synopsis; the other detail fields stay null when no
                // details were fetched.
                out += MomentCard(
                    // O candidato leva a duração efetivamente usada no filtro.
                    pick = pick.copy(candidate = pick.candidate.copy(durationMinutes = minutes)),
                    plot = details?.plot?.ifBlank { null },
                    durationLabel = details?.durationLabel,
                    // Gênero dos detalhes, quando há; senão, o do acervo.
                    genre = details?.genre ?: pick.candidate.genre,
                    ageRating = details?.ageRating,
                    backdropUrl = details?.backdropUrl,
                )
            }
        }
        // The result can be shorter than limit when the filters reject more picks than the doubled
        // ranking supplied.
        return out
    }

    companion object {
        // Orçamento total de tempo para buscar detalhes, somado sobre todos os lotes.
        private const val ENRICH_BUDGET_MS = 6_000L
        /**
         * Ten minutes; used only through the default ttlProvider.
         */
        private const val TTL_MS = 10 * 60_000L
        // Entra na chave do cache: mudar invalida os preparos antigos.
        const val RULES_VERSION = "v1"
        /**
         * The map lives in the companion, so it is shared by every instance and profile;
         * profileKey at the start of the key keeps profiles apart.
         */
        private val cache = ConcurrentHashMap<String, Prepared>()

        /** "1h44min" → 104, "2h" → 120, "97 min" → 97. Null se não der para ler o tempo. */
        internal fun parseMinutes(label: String?): Int? {
            // Null, empty and all-whitespace labels all end here as null.
            val t = label?.trim()?.lowercase().orEmpty()
            if (t.isEmpty()) return null
            // Example: "1h44min" gives groups "1" and "44", so 60 + 44 = 104. "2h" has no minutes
            // group, giving 120. "1h5" is also accepted, since "min" is optional, giving 65.
            Regex("^(\\d+)h(\\d{1,2})?(min)?$").matchEntire(t)?.let { m ->
                return m.groupValues[1].toInt() * 60 + (m.groupValues[2].toIntOrNull() ?: 0)
            }
            // Both "97 min" and "97min" give 97; "0 min" gives 0, which is not rejected here.
            Regex("^(\\d+)\\s*min$").matchEntire(t)?.let { m -> return m.groupValues[1].toInt() }
            // Formato "h:mm:ss" (os segundos são ignorados).
            Regex("^(\\d{1,2}):(\\d{2}):(\\d{2})$").matchEntire(t)?.let { m ->
                return (m.groupValues[1].toInt() * 60 + m.groupValues[2].toInt())
                    .takeIf { mins -> mins > 0 }
            }
            // Anything else ends here as null, such as "1h 44min" with a space. Separately,
            // "00:00:45" returns null above because its minute total is zero.
            return null
        }

        /** Barra da lista tudo que for 18+ (prefixo "18", como "18" ou "18+", X,
         *  e a escala americana NC-17). Rating vazio ou "12"/"14" passam. */
        internal fun isAdultRating(raw: String?): Boolean {
            // Lowercasing lets "X" and "NC-17" match. A prefix check catches both "18" and "18+",
            // while "12", "L" or a missing rating return false.
            val r = raw?.trim()?.lowercase().orEmpty()
            return r.startsWith("18") || r == "x" ||
                r.startsWith("nc-17") || r.startsWith("nc17")
        }

        // Termos de gênero usados para montar o pool de cada humor; Surpresa não
        // filtra por gênero.
        private fun genreQueries(mood: MomentMood): List<String> = when (mood) {
            MomentMood.COMEDIA -> listOf("Comédia")
            MomentMood.SUSPENSE -> listOf("Thriller", "Suspense", "Mistério", "Crime")
            MomentMood.EMOCAO -> listOf("Drama", "Romance")
            MomentMood.ACAO -> listOf("Ação")
            MomentMood.REFLEXAO -> listOf("Documentário", "Drama", "Ficção")
            MomentMood.TERROR -> listOf("Terror", "Horror")
            MomentMood.FAMILIA -> listOf("Família", "Animação")
            // Surpresa has no genre queries; it is also the only mood for which prepare asks the
            // pool builder for a broad pool.
            MomentMood.SURPRESA -> emptyList()
        }
    }
}
