/*
 * Gives a null content type for every index, after reading items[index].
 */
package com.telvitor.app.ui.search

class RecentContentItemType<T>(
    private val items: List<T>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
      items[index]
      return null
    }
}
