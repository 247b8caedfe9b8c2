/*
 * Builds a viewer's taste profile from watch history, favorites, playback progress, ratings and
 * optional private preferences. Usage signals are first gathered as Raw records, trimmed by the
 * reset time, and the 40 most recent are resolved against the catalog to learn their genre
 * families. Ratings and declared families already carry their families, so they become TasteEvent
 * values directly. The events go to TasteBuilder, and attachAnchor then picks one recent,
 * well-rated or watched title as the profile's reference item.
 */
package com.telvitor.app.ui.moment

import com.telvitor.app.data.repository.CatalogRepository
import com.telvitor.app.data.repository.FavoriteRepository
import com.telvitor.app.data.repository.PlaybackProgressRepository
import com.telvitor.app.data.repository.RatingRepository
import com.telvitor.app.data.repository.WatchHistoryRepository
import com.telvitor.app.domain.FavoriteContentType
import com.telvitor.app.domain.PlaybackContentType
import com.telvitor.app.domain.Rating
import com.telvitor.app.domain.WatchHistoryItem
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

/** Cap on the most recent items loaded for taste. */
private const val MAX_TASTE_ITEMS = 40

/**
 * Sinal de uso (histórico, favorito ou progresso) cujo gênero ainda precisa ser resolvido no catálogo.
 * Cada sinal traz de onde veio ([TasteEventKind]) e, quando houver, o nome da categoria em que foi assistido.
 */
private data class Raw(
    val key: String,
    val kind: TasteEventKind,
    val at: Long,
    val movie: Boolean,
    val id: Int,
    val catName: String?,
)

/** Candidato a âncora: item avaliado ou assistido. */
private data class AnchorCandidate(
    val at: Long,
    val key: String,
    val id: Int,
    val movie: Boolean,
    val title: String,
)

/**
 * Every read takes only the first emission of each repository flow, so each call works from a
 * snapshot. When ratingRepo or prefs is null, those sources are treated as empty.
 */
class TasteLoader(
    private val catalog: CatalogRepository,
    private val progressRepo: PlaybackProgressRepository,
    private val historyRepo: WatchHistoryRepository,
    private val favoriteRepo: FavoriteRepository,
    private val ratingRepo: RatingRepository?,
    private val prefs: PersonalizationPrefs? = null,
) {
    /**
     * False when prefs is null.
     */
    val familyMode: Boolean
        get() = prefs?.familyMode == true

    /** Muda quando avaliações, favoritos, histórico ou os marcadores privados mudam. */
    suspend fun signature(): String {
        // Rating count and newest ratedAt are both included, so adding a rating or re-rating with
        // a newer timestamp changes the result. Playback progress is not part of the key.
        val ratings = ratingRepo?.observeAll()?.first().orEmpty()
        val ratingsMax = ratings.maxOfOrNull { it.ratedAt } ?: 0L
        val ratingsN = ratings.size
        val favs = favoriteRepo.observeFavorites().first().size
        val hist = historyRepo.observeHistory().first().size
        val prefsSig = prefs?.signature().orEmpty()
        // With no ratings, no prefs, 4 favorites and 10 history items, this yields "0-0-4-10-".
        return "$ratingsN-$ratingsMax-$favs-$hist-$prefsSig"
    }

    /**
     * When prefs is absent, personalization counts as on and no reset applies, because since stays
     * 0.
     */
    suspend fun load(nowMs: Long = System.currentTimeMillis()): ProfileTaste {
        // Com a personalização desligada, o usuário pede resultados gerais — ignoramos completamente os
        // sinais e o reset.
        if (prefs != null && !prefs.enabled) return ProfileTaste.EMPTY

        // Sinais de uso anteriores ao último reset são esquecidos.
        val since = prefs?.resetAtMs ?: 0L
        val events = ArrayList<TasteEvent>()
        val history = historyRepo.observeHistory().first()
        val favs = favoriteRepo.observeFavorites().first()
        val progress = progressRepo.observeContinueWatching(60).first()

        // Reúne todos os itens cuja identidade ainda é preciso resolver (precisamos do gênero deles).
        val raw = ArrayList<Raw>()
        for (h in history.take(150)) {
            // Movies in history count as COMPLETED, while series only count as WATCHED_MOST.
            val kind = if (h.contentType == FavoriteContentType.MOVIE) TasteEventKind.COMPLETED else TasteEventKind.WATCHED_MOST
            val key = if (h.contentType == FavoriteContentType.MOVIE) "m:${h.contentId}" else "s:${h.contentId}"
            raw += Raw(key, kind, h.updatedAt, h.contentType == FavoriteContentType.MOVIE, h.contentId, null)
        }
        for (f in favs.take(100)) {
            val k = if (f.contentType == FavoriteContentType.MOVIE) "m:${f.contentId}" else "s:${f.contentId}"
            raw += Raw(k, TasteEventKind.FAVORITE, f.addedAt, f.contentType == FavoriteContentType.MOVIE, f.contentId, null)
        }
        // O progresso de reprodução vira sinal conforme a fração assistida.
        for (c in progress) {
            val movie = c.contentType == PlaybackContentType.MOVIE
            // The elvis applies only to the series branch. Episodes without a seriesId are
            // skipped, and series progress is keyed by seriesId, so episodes of one show share a
            // key.
            val id = if (movie) c.contentId else c.seriesId ?: continue
            // A zero duration gives a ratio of 0.0, so such an entry can still be ABANDONED_EARLY
            // if it reached 3 minutes.
            val ratio = if (c.durationMs > 0) c.positionMs.toDouble() / c.durationMs else 0.0
            val kind = when {
                ratio >= 0.90 -> TasteEventKind.COMPLETED
                ratio >= 0.70 -> TasteEventKind.WATCHED_MOST
                ratio >= 0.25 -> TasteEventKind.PARTIAL
                // For example, 4 minutes into a 120-minute title gives a ratio of about 0.033,
                // which is ABANDONED_EARLY. A ratio between 0.10 and 0.25 maps to null and is
                // skipped.
                ratio < 0.10 && c.positionMs >= 3 * 60_000L -> TasteEventKind.ABANDONED_EARLY
                else -> null
            } ?: continue
            val key = "${if (movie) "m" else "s"}:$id"
            raw += Raw(key, kind, c.updatedAt, movie, id, c.categoryName)
        }
        // Avaliações não precisam ser resolvidas: já trazem o gênero. Convertemos em eventos diretos,
        // com a intensidade do sinal e sua data.
        val ratings = ratingRepo?.observeAll()?.first().orEmpty()
        for (r in ratings) {
            val key = if (r.contentType == FavoriteContentType.MOVIE) "m:${r.contentId}" else "s:${r.contentId}"
            // Any value other than 1 or 2, including 0 or 3, counts as DISLIKED.
            val kind = when (r.rating) { 1 -> TasteEventKind.LIKED; 2 -> TasteEventKind.LOVED; else -> TasteEventKind.DISLIKED }
            events += TasteEvent(key, GenreTaxonomy.familiesOf(r.categoryName, r.genre), kind, r.ratedAt)
        }
        // Famílias declaradas nos marcadores privados entram como eventos DECLARED.
        prefs?.let { p ->
            val at = p.declaredAtMs
            // Unknown family names are silently dropped. Nothing is emitted unless declaredAtMs is
            // positive.
            if (at > 0L) p.declaredFamilies
                .mapNotNull { runCatching { GenreFamily.valueOf(it) }.getOrNull() }
                .forEach { fam -> events += TasteEvent("declared:${fam.name}", setOf(fam), TasteEventKind.DECLARED, at) }
        }

        // Aplica o reset aos sinais de uso anteriores a ele.
        if (since > 0L) raw.removeAll { it.at < since }
        // The reset removes only usage signals; ratings and declared events are kept and left to
        // TasteBuilder along with since.
        if (raw.isEmpty()) {
            // Sem sinais de uso, avaliações e marcadores ainda podem formar o perfil.
            return if (events.isEmpty()) ProfileTaste.EMPTY
                else attachAnchor(TasteBuilder.build(events, nowMs, since), events, history, ratings, since)
        }
        // Descobre o gênero dos itens mais recentes em lote (filmes e séries separadamente), com limite de tempo.
        val top = raw.sortedByDescending { it.at }.take(MAX_TASTE_ITEMS)
        // A timeout yields null and then an empty map, so items fall back to their category-name
        // families. The two calls run one after the other, so resolution can take up to about 8
        // seconds.
        val movieMap = withTimeoutOrNull(4_000) {
            catalog.resolveMoviesByIds(top.filter { it.movie }.map { it.id })
        }.orEmpty()
        val seriesMap = withTimeoutOrNull(4_000) {
            catalog.resolveSeriesByIds(top.filter { !it.movie }.map { it.id })
        }.orEmpty()

        // Raw signals beyond the newest 40 never become events. The same key can produce several
        // events, for example history plus a favorite.
        for (r in top) {
            val fams = (
                if (r.movie) movieMap[r.id]?.let { GenreTaxonomy.familiesOf(catalog.categoryNameFor(it.categoryId), it.genre) }
                else seriesMap[r.id]?.let { GenreTaxonomy.familiesOf(catalog.seriesCategoryNameFor(it.categoryId), it.genre) }
            ).orEmpty() + GenreTaxonomy.familiesIn(r.catName)
            // Items whose families are unknown from both the catalog and the category name are
            // dropped.
            if (fams.isNotEmpty()) events += TasteEvent(r.key, fams, r.kind, r.at)
        }
        return attachAnchor(TasteBuilder.build(events, nowMs, since), events, history, ratings, since)
    }

    /** Escolhe como âncora o item bem avaliado ou assistido mais recente que tenha famílias conhecidas. */
    private fun attachAnchor(
        taste: ProfileTaste,
        events: List<TasteEvent>,
        history: List<WatchHistoryItem>,
        ratings: List<Rating>,
        since: Long,
    ): ProfileTaste {
        // An empty profile never gets an anchor.
        if (taste.isEmpty) return taste
        val pool = ArrayList<AnchorCandidate>()
        for (r in ratings) {
            // Only LIKED (1) and LOVED (2) ratings can be anchors. All history entries are
            // candidates, not just the first 150.
            if (r.rating != 1 && r.rating != 2) continue
            val m = r.contentType == FavoriteContentType.MOVIE
            pool += AnchorCandidate(r.ratedAt, if (m) "m:${r.contentId}" else "s:${r.contentId}", r.contentId, m, r.title)
        }
        for (h in history) {
            val m = h.contentType == FavoriteContentType.MOVIE
            pool += AnchorCandidate(h.updatedAt, if (m) "m:${h.contentId}" else "s:${h.contentId}", h.contentId, m, h.title)
        }
        // Candidates are tried newest first. The anchor's families are the union from every event
        // sharing its key, so a candidate outside the resolved top 40 and never rated has none and
        // is skipped.
        val best = pool
            .asSequence()
            .filter { it.at >= since && it.title.isNotBlank() && it.key !in taste.dislikedKeys }
            .sortedByDescending { it.at }
            .mapNotNull { c ->
                val fams = events.filter { it.key == c.key }.flatMap { it.families }.toSet()
                if (fams.isEmpty()) null
                else AnchorRef(c.key, c.id, if (c.movie) MomentContentType.MOVIE else MomentContentType.SERIES, c.title, fams)
            }
            .firstOrNull()
        // If no candidate qualifies, the profile is returned without a ref.
        return if (best != null) taste.copy(anchor = best) else taste
    }
}
