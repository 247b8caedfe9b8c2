/*
 * Binds one series to the click callback as a no-argument action that passes that series.
 */
package com.telvitor.app.ui.series

import com.telvitor.app.domain.SeriesItem

internal class SeriesItemClick(
    private val onSeriesClick: (SeriesItem) -> Unit,
    private val series: SeriesItem,
) : Function0<Unit> {
    override fun invoke() {
        onSeriesClick(series)
    }
}
