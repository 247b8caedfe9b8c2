/*
 * Adapts a per-series key function to an index lookup by applying it to items[index]. An index
 * outside the list throws.
 */
package com.telvitor.app.ui.series

import com.telvitor.app.domain.SeriesItem

class SimilarSeriesKeyLookup(
    private val key: Function1<SeriesItem, Any>,
    private val items: List<SeriesItem>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
