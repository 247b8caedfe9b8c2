/*
 * Turns an index into a content type by applying contentType to items[index]; an out-of-range
 * index throws.
 */
package com.telvitor.app.ui.series

class SeriesCategorySidebarContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
