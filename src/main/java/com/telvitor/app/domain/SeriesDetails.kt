/*
 * Bundles a series with its episodes grouped by season number.
 */
package com.telvitor.app.domain

data class SeriesDetails(
    val series: SeriesItem,
    val episodesBySeason: Map<Int, List<EpisodeItem>>,
    val extra: SeriesExtraDetails = SeriesExtraDetails()
)
