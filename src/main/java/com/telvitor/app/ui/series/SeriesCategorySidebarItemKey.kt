/*
 * Turns an index into a key by applying the selector to items[index]; an out-of-range index
 * throws.
 */
package com.telvitor.app.ui.series

class SeriesCategorySidebarItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
