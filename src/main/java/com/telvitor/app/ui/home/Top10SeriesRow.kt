/*
 * Builds TOP 10 series cards after resolving ranking ids to series in one repository call.
 */
package com.telvitor.app.ui.home

import com.telvitor.app.core.model.RankingItem
import com.telvitor.app.data.repository.CatalogRepository

/** Resolves series for the TOP 10 SERIES row from ranking content ids. */
internal suspend fun top10SeriesRow(
    list: List<RankingItem>,
    repo: CatalogRepository,
): List<MovieCardUi> {
    val ids = list.take(TOP10_CANDIDATES).map { it.contentId }
    val byId = repo.resolveSeriesByIds(ids)
    // The whole list is passed, so entries past the twentieth resolve to null.
    return buildTop10SeriesRow(
        list,
        { id: Int -> byId[id] },
        Top10SeriesNameFunction(repo),
    )
}
