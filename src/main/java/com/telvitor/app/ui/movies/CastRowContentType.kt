/*
 * Turns an item content-type function into an index-based lookup over items.
 */
package com.telvitor.app.ui.movies

/** Maps an item index of the cast row to the content type of the item at that index. */
class CastRowContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<*>,
) : (Any?) -> Any? {

    /**
     * Any Number is truncated, so 2.7 reads index 2. An index out of range throws.
     */
    override fun invoke(index: Any?): Any? = invoke((index as Number).toInt())

    fun invoke(index: Int): Any? = contentType(items[index])
}
