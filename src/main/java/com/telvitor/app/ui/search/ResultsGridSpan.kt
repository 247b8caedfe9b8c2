/*
 * Turns a span function that takes the scope, index and item into the scope-and-index form. It
 * fetches the item as items[index], so an index outside items throws.
 */
package com.telvitor.app.ui.search

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ResultsGridSpan<T>(
    private val span: Function3<LazyGridItemSpanScope, Int, T, GridItemSpan>,
    private val items: List<T>
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span.invoke(scope,
        index, items[index])
}
