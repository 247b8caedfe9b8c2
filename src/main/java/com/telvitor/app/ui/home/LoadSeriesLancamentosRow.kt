/*
 * Fetches all series, builds the lancamentos cards using series category names, and publishes
 * either those cards or the error to the view model.
 */
package com.telvitor.app.ui.home

import com.telvitor.app.data.catalog.CatalogResult
import com.telvitor.app.data.repository.CatalogRepository

/** Loads series for the lancamentos home row. */
internal suspend fun loadSeriesLancamentosRow(
    repo: CatalogRepository,
    model: HomeViewModel,
) {
    when (val result = repo.loadAllSeries()) {
        is CatalogResult.Success -> {
            val rows = buildSeriesLancamentosRow(
                result.data,
                SeriesLancamentosNameFunction(repo),
            )
            model.updateRowState(SERIES_LANCAMENTOS_ROW_ID, HomeRowState.Content(rows))
        }
        is CatalogResult.Error -> {
            // Failure writes the same row key as success, so the row always ends with a final
            // state.
            model.updateRowState(SERIES_LANCAMENTOS_ROW_ID, HomeRowState.Error(result.message))
        }
    }
}
