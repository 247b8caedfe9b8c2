/*
 * Adapts a per-series content-type function to an index lookup by applying it to the series at
 * that position in items.
 */
package com.telvitor.app.ui.series

import com.telvitor.app.domain.SeriesItem

class SimilarSeriesContentTypeLookup(
    private val contentType: Function1<SeriesItem, Any?>,
    private val items: List<SeriesItem>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
