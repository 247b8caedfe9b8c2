/*
 * Maps a list index to its slot's key through the given key function.
 */
package com.telvitor.app.ui.home

internal class HomeScreenItemKey(
    private val key: (HomeRowSlot) -> Any,
    private val items: List<HomeRowSlot>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
