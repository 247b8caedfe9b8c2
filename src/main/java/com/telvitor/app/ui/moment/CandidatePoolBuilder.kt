/*
 * Builds the candidate list for the Moment screen from the catalog without downloading everything.
 * Movie and series categories are scored against the genre-family weights, or sampled in Surprise
 * mode, and only the selected ones are loaded. Category loads run concurrently but share one
 * three-permit semaphore. Results go into one insertion-ordered map keyed by candidate key, where
 * the first entry for a key wins, so category results take precedence over the later local-index
 * enrichment. The final list is cut to a fixed cap.
 */
package com.telvitor.app.ui.moment

import com.telvitor.app.data.catalog.CatalogResult
import com.telvitor.app.data.repository.CatalogFilter
import com.telvitor.app.data.repository.CatalogIndexRepository
import com.telvitor.app.data.repository.CatalogRepository
import com.telvitor.app.domain.MovieCategory
import com.telvitor.app.domain.MovieItem
import com.telvitor.app.domain.SeriesItem
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Monta o pool de [MomentCandidate] sem baixar o catálogo inteiro:
 * 1. categorias (VOD/séries) bloqueadas pela taxonomia são descartadas e as
 *    demais são casadas com as famílias de gênero;
 * 2. das categorias selecionadas, carregam-se N filmes/séries (ordenados por
 *    avaliação+adição, com cap) em paralelo limitado;
 * 3. personalização: consulta ao índice local por gênero (desligada no modo
 *    Surpresa).
 */
class CandidatePoolBuilder(
    private val catalog: CatalogRepository,
    private val index: CatalogIndexRepository?,
) {
    /**
     * @param familyWeights pesos por família de gênero
     * @param genreQueries nomes de gênero para consulta ao índice local
     * @param surpriseMode modo Surpresa: ignora os pesos e amostra categorias
     * @param seed semente da amostragem de categorias no modo Surpresa
     */
    suspend fun build(
        familyWeights: Map<GenreFamily, Double>,
        genreQueries: List<String>,
        surpriseMode: Boolean = false,
        seed: Long = 0L,
    ): List<MomentCandidate> {
        // One limiter serves both movie and series jobs, so at most three category loads are in
        // flight at a time across both kinds.
        val limiter = Semaphore(MAX_CONCURRENT)
        val out = LinkedHashMap<String, MomentCandidate>()

        // Any non-success result becomes an empty list, so a failed category listing yields no
        // targets instead of an error.
        val movieCats = when (val r = catalog.loadCategories()) {
            is CatalogResult.Success -> r.data
            else -> emptyList()
        }
        val seriesCats = when (val r = catalog.loadSeriesCategories()) {
            is CatalogResult.Success -> r.data
            else -> emptyList()
        }

        fun eligible(name: String) = !GenreTaxonomy.isBlockedCategory(name)

        // Seleção de categorias por afinidade/família (modo Surpresa: amostra).
        val movieTargets = movieCats
            .filter { eligible(it.name) }
            .mapNotNull { cat ->
                val families = GenreTaxonomy.familiesIn(cat.name)
                // In Surprise mode the user's weights are ignored. A category with at least one
                // genre family gets 0.5, and one with none gets 0.0, which the 0.25 threshold
                // drops.
                val affinity = if (surpriseMode) {
                    if (families.isEmpty()) 0.0 else 0.5
                } else {
                    // The score is the highest weight among the category's families. For example,
                    // DRAMA at 0.2 and ROMANCE at 0.6 give 0.6. No families, or no weights for
                    // them, gives 0.0.
                    families.maxOfOrNull { familyWeights[it] ?: 0.0 } ?: 0.0
                }
                // The Surprise sample keeps a category only when its id hash XOR the seed leaves
                // remainder 0 mod 3. For example, hash 9 with seed 0 is kept. A negative value
                // passes only when it is an exact multiple of 3.
                if (affinity >= 0.25 &&
                    (!surpriseMode || (cat.id.hashCode().toLong() xor seed) % 3L == 0L)
                ) {
                    Triple(cat.id, cat.name, affinity)
                } else {
                    null
                }
            }

        // Series categories are capped at eight, taken in catalog order after filtering, so
        // categories later in the list can be cut even with high affinity.
        val seriesTargets = seriesCats
            .filter { eligible(it.name) }
            .mapNotNull { cat ->
                val families = GenreTaxonomy.familiesIn(cat.name)
                // Series in Surprise mode all score 0.5 with no family check or sampling, so every
                // eligible one passes until the eight-category cap.
                val affinity = if (surpriseMode) {
                    0.5
                } else {
                    families.maxOfOrNull { familyWeights[it] ?: 0.0 } ?: 0.0
                }
                // The match is a substring test on the normalized name, so any category whose name
                // contains a marker counts as a provider.
                val isProvider = PROVIDER_MARKERS.any { m -> GenreTaxonomy.normalize(cat.name).contains(m) }
                // Categorias de provedor entram mesmo sem afinidade, com peso reduzido.
                if (affinity >= 0.25 || (isProvider && !surpriseMode)) {
                    // A provider category below the threshold gets 0.3. That is under 0.5, so it
                    // receives the smaller per-category quota.
                    Triple(cat.id, cat.name, if (affinity >= 0.25) affinity else 0.3)
                } else {
                    null
                }
            }
            .take(SERIES_CATEGORIES_MAX)

        // coroutineScope returns only after every async job finishes. The movie and series lists
        // are concatenated movies first, so a movie claims a shared key before a series does.
        coroutineScope {
            // Carrega filmes
            val movieJobs = movieTargets.map { (id, name, aff) ->
                async {
                    limiter.withPermit {
                        val rows = when (val r = catalog.loadMoviesForCategory(id)) {
                            is CatalogResult.Success -> r.data
                            else -> emptyList()
                        }
                        // Rows are sorted by rating descending, with a missing rating treated as
                        // 0.0, and ties go to the newest addedAt. Affinity 0.5 or higher keeps 250
                        // rows, and anything lower keeps 80.
                        rows.sortedWith(compareByDescending<MovieItem> { it.rating ?: 0.0 }.thenByDescending { it.addedAt })
                            .take(if (aff >= 0.5) MOVIES_PER_CAT_HIGH else MOVIES_PER_CAT_LOW)
                            .map { it.toCandidate(name) }
                    }
                }
            }
            // Series follow the same ranking, with quotas of 120 or 80 by affinity.
            val seriesJobs = seriesTargets.map { (id, name, aff) ->
                async {
                    limiter.withPermit {
                        val rows = when (val r = catalog.loadSeriesForCategory(id)) {
                            is CatalogResult.Success -> r.data
                            else -> emptyList()
                        }
                        rows.sortedWith(compareByDescending<SeriesItem> { it.rating ?: 0.0 }.thenByDescending { it.addedAt })
                            .take(if (aff >= 0.5) SERIES_PER_CAT_HIGH else SERIES_PER_CAT_LOW)
                            .map { it.toCandidate(name) }
                    }
                }
            }
            (movieJobs + seriesJobs).awaitAll().flatten().forEach { out.putIfAbsent(it.key(), it) }
        }

        // Enriquecimento pelo índice local (personalização).
        if (index != null && !surpriseMode) {
            // Each genre term runs a free-text index search capped at 120 items. Matches already
            // present from category loading are skipped by putIfAbsent.
            for (query in genreQueries) {
                // A failing query is swallowed, so the remaining queries still run and candidates
                // already added are kept.
                try {
                    index.queryMovies(CatalogFilter(query = query), limit = 120, offset = 0)
                        .forEach { item ->
                            val candidate = item.toCandidate(catalog.categoryNameFor(item.categoryId))
                            out.putIfAbsent(candidate.key(), candidate)
                        }
                } catch (e: Exception) { /* pool incompleto não quebra o Momento */ }
            }
        }

        // The cap keeps insertion order, so category results fill the pool first and index
        // additions are the first to be dropped past 900.
        return out.values.take(MAX_POOL)
    }

    companion object {
        private const val MAX_CONCURRENT = 3
        private const val SERIES_CATEGORIES_MAX = 8
        private const val MOVIES_PER_CAT_HIGH = 250
        private const val MOVIES_PER_CAT_LOW = 80
        private const val SERIES_PER_CAT_HIGH = 120
        private const val SERIES_PER_CAT_LOW = 80
        private const val MAX_POOL = 900
        private val PROVIDER_MARKERS = listOf("netflix", "hbo", "prime", "disney", "apple", "paramount", "globoplay", "max")

        /**
         * Maps each family to the search terms used against the local index. distinct removes
         * repeated terms. The when has no else branch, so every GenreFamily value needs a case
         * here.
         */
        fun genreQueriesFor(families: Collection<GenreFamily>): List<String> =
            families.flatMap { fam ->
                when (fam) {
                    GenreFamily.SUSPENSE -> listOf("Thriller", "Suspense", "Mistério")
                    GenreFamily.CRIME -> listOf("Crime")
                    GenreFamily.TERROR -> listOf("Terror", "Horror")
                    GenreFamily.ACAO -> listOf("Ação")
                    GenreFamily.AVENTURA -> listOf("Aventura")
                    GenreFamily.COMEDIA -> listOf("Comédia")
                    GenreFamily.DRAMA -> listOf("Drama")
                    GenreFamily.ROMANCE -> listOf("Romance")
                    GenreFamily.FICCAO -> listOf("Ficção")
                    GenreFamily.FANTASIA -> listOf("Fantasia")
                    GenreFamily.ANIMACAO -> listOf("Animação")
                    GenreFamily.FAMILIA -> listOf("Família")
                    GenreFamily.DOCUMENTARIO -> listOf("Documentário")
                    GenreFamily.GUERRA -> listOf("Guerra")
                    GenreFamily.HISTORIA -> listOf("História")
                    GenreFamily.MUSICA -> listOf("Música")
                    GenreFamily.FAROESTE -> listOf("Faroeste")
                }
            }.distinct()
    }

    /**
     * When no category name is passed, the name is looked up from the catalog by categoryId. The
     * movie's playableUrl becomes the stream URL.
     */
    private fun MovieItem.toCandidate(catName: String?) = MomentCandidate(
        id = id,
        type = MomentContentType.MOVIE,
        title = title,
        posterUrl = posterUrl,
        playableUrl = playableUrl,
        categoryId = categoryId,
        categoryName = catName ?: catalog.categoryNameFor(categoryId),
        genre = genre,
        year = year,
        rating = rating,
        addedAt = addedAt,
    )

    /**
     * Series candidates are built with no stream URL, and a missing category name is resolved
     * through the series-category lookup.
     */
    private fun SeriesItem.toCandidate(catName: String?) = MomentCandidate(
        id = id,
        type = MomentContentType.SERIES,
        title = title,
        posterUrl = posterUrl,
        playableUrl = null,
        categoryId = categoryId,
        categoryName = catName ?: catalog.seriesCategoryNameFor(categoryId),
        genre = genre,
        year = year,
        rating = rating,
        addedAt = addedAt,
    )
}
