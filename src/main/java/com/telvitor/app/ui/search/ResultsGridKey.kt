/*
 * Turns an (index, item) key function into an index-only one through items[index].
 */
package com.telvitor.app.ui.search

class ResultsGridKey<T>(
    private val key: Function2<Int, T, Any>,
    private val items: List<T>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key.invoke(index, items[index])
}
