package com.telvitor.app.ui.home

import com.telvitor.app.data.repository.CatalogRepository
import com.telvitor.app.domain.SeriesItem

/** Builds [MovieCardUi] list for a series home row. */
internal fun seriesRowContent(
    series: List<SeriesItem>,
    repo: CatalogRepository,
): List<MovieCardUi> =
    buildSeriesRowContent(series, SeriesRowNameFunction(repo))
