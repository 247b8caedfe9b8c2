/*
 * Maps a list index to its slot's content type through the given function.
 */
package com.telvitor.app.ui.home

internal class HomeScreenItemContentType(
    private val contentType: (HomeRowSlot) -> Any,
    private val items: List<HomeRowSlot>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
