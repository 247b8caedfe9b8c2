/*
 * Binds one series to the shared click callback, so a card gets a no-argument handler that reports
 * that series.
 */
package com.telvitor.app.ui.series

import com.telvitor.app.domain.SeriesItem

internal class SimilarSeriesClick(
    private val onClick: (SeriesItem) -> Unit,
    private val item: SeriesItem,
) : Function0<Unit> {
    override fun invoke() {
        onClick(item)
    }
}
