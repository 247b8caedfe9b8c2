/*
 * Despite its name, it returns the content type of items[index] and not content; an out-of-range
 * index throws.
 */
package com.telvitor.app.ui.series

class SeriesGridItemContent(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
