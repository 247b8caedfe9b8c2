/*
 * Keys by season: items [3, 7] and index 1 give key(7).
 */
package com.telvitor.app.ui.series

class SeasonsItemKey(
    private val key: (Int) -> Any,
    private val items: List<Int>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
