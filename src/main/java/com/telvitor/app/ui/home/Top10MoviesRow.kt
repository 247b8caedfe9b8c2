/*
 * Builds TOP 10 movie cards after resolving ranking ids to movies in one repository call.
 */
package com.telvitor.app.ui.home

import com.telvitor.app.core.model.RankingItem
import com.telvitor.app.data.repository.CatalogRepository

/** Resolves movies for the TOP 10 row from ranking content ids. */
internal suspend fun top10MoviesRow(
    list: List<RankingItem>,
    repo: CatalogRepository,
): List<MovieCardUi> {
    val ids = list.take(TOP10_CANDIDATES).map { it.contentId }
    val byId = repo.resolveMoviesByIds(ids)
    // Ids missing from the map, including any entries past the twentieth, look up as null.
    return buildTop10Row(
        list,
        { id: Int -> byId[id] },
        Top10CategoryNameFunction(repo),
        Top10BackdropFunction(repo),
    )
}
