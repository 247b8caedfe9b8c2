/*
 * Returns null for every input; Nothing? allows no other result.
 */
package com.telvitor.app.ui.series

object SeasonsNullContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? =
        null
}
