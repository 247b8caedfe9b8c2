/*
 * Looks for a paired catalog entry of the title being played, checks it through the full catalog,
 * and exposes it as a player alternative. The result is written into activity state rather than
 * returned.
 */
package com.telvitor.app.ui.player

import com.telvitor.app.data.repository.CatalogIndexRepository
import com.telvitor.app.data.repository.CatalogRepository
import com.telvitor.app.domain.normalizeSearchText
import com.telvitor.app.domain.hasLegSuffix
import com.telvitor.app.domain.stripLegSuffix

/**
 * Procura outro título com o mesmo nome base (ignorando o sufixo LEG) e, se ele tiver
 * URL reproduzível, publica-o como alternativa em [PlayerActivity.legendadoSiblingState].
 */
internal suspend fun loadLegendadoSibling(
    indexRepo: CatalogIndexRepository,
    baseTitle: String,
    repo: CatalogRepository,
    activity: PlayerActivity,
    currentTitle: String,
    normalizedBase: String,
) {
    // A failed index search counts as no candidates, so lookup errors end the search quietly; only
    // the first 25 results are checked.
    val candidates = try { indexRepo.searchMovies(baseTitle, 25, 0) } catch (_: Exception) { emptyList() }
    // The first hit wins only if it is a different id and its LEG-stripped, normalized title
    // equals normalizedBase.
    val match = candidates.firstOrNull { c ->
        c.id != activity.contentId &&
        normalizeSearchText(stripLegSuffix(c.title)) == normalizedBase
    } ?: return
    // Only this one id is resolved; a missing entry or a blank playable URL leaves the state
    // unchanged.
    val resolved = repo.resolveMoviesByIds(listOf(match.id))
    val resolvedMovie = resolved[match.id] ?: return
    if (resolvedMovie.playableUrl.isBlank()) return
    // The badge names what the sibling offers: when the current title has the LEG suffix the
    // sibling is the original audio, otherwise it is the subtitled one.
    activity.legendadoSiblingState = LegendadoSibling(
        movieId = resolvedMovie.id,
        title = resolvedMovie.title,
        playableUrl = resolvedMovie.playableUrl,
        posterUrl = resolvedMovie.posterUrl,
        backdropUrl = activity.backdropUrl,
        categoryName = activity.categoryName,
        label = if (hasLegSuffix(currentTitle)) "Áudio Original" else "Legendado",
    )
}
