/*
 * Content-type function for the similar list that returns null for every series, so no series gets
 * a content type of its own.
 */
package com.telvitor.app.ui.series

import com.telvitor.app.domain.SeriesItem

object SimilarSeriesNullContentType : Function1<SeriesItem, Any?> {
    override fun invoke(it: SeriesItem): Any? = null
}
