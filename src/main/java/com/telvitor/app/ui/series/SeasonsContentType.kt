/*
 * Looks up the season at index and returns its content type, which may be null.
 */
package com.telvitor.app.ui.series

class SeasonsContentType(
    private val contentType: (Int) -> Any?,
    private val items: List<Int>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
