/*
 * Turns a key function of index and item into a lookup by index alone over items.
 */
package com.telvitor.app.ui.home

class ContinueWatchingItemKey(
    internal val key: (Int, Any?) -> Any,
    internal val items: List<*>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
