/*
 * Ignores its argument and returns null for every item.
 */
package com.telvitor.app.ui.series

/** Default key selector for sidebar items: no explicit key. */
object SeriesCategorySidebarNullKey : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
