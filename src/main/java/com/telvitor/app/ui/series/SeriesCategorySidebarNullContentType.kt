/*
 * Ignores its argument and returns null for every item.
 */
package com.telvitor.app.ui.series

/** Default content-type selector for sidebar items: no explicit content type. */
object SeriesCategorySidebarNullContentType : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
