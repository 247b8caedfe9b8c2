/*
 * Gives every cast row item a null content type.
 */
package com.telvitor.app.ui.movies

/** Default content type of a cast row item: none. */
object CastRowDefaultContentType : (Any?) -> Any? {

    override fun invoke(item: Any?): Any? = null
}
