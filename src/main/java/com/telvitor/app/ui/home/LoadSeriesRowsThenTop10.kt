/*
 * Starts the top 10 series carousel only after every category series row job has finished.
 */
package com.telvitor.app.ui.home

import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll

/** Após séries por categoria, carrega a carrossel top10_series em uma segunda fase. */
internal suspend fun loadSeriesRowsThenTop10(
    seriesRowJobs: List<Job>,
    model: HomeViewModel,
) {
    seriesRowJobs.joinAll()
    // A dropped top10_series row is never launched.
    if (model.dropped(TOP10_SERIES_ROW_ID)) return
    model.launchTop10SeriesRowJob()
}
