/*
 * Turns an item key function into an index-based lookup over items.
 */
package com.telvitor.app.ui.movies

/** Maps an item index of the cast row to the key of the item at that index. */
class CastRowKey(
    private val key: Function1<Any?, Any>,
    private val items: List<*>,
) : (Any?) -> Any {

    /**
     * Non-numbers throw ClassCastException, and other numbers are truncated to Int.
     */
    override fun invoke(index: Any?): Any = invoke((index as Number).toInt())

    fun invoke(index: Int): Any = key(items[index])
}
