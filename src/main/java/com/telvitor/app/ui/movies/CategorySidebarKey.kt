/*
 * Adapts a per-category key function so it can be looked up by index. The index must lie within
 * items, or the list access throws.
 */
package com.telvitor.app.ui.movies

import com.telvitor.app.domain.MovieCategory

/**
 * Key for category items, looked up by index.
 */
class CategorySidebarKey(
    private val key: (MovieCategory) -> Any,
    private val items: List<MovieCategory>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
