/*
 * Adapts a per-category content type function so it can be looked up by index, reading the
 * category at that index from items.
 */
package com.telvitor.app.ui.movies

import com.telvitor.app.domain.MovieCategory

class CategorySidebarContentType(
    private val contentType: (MovieCategory) -> Any?,
    private val items: List<MovieCategory>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
