/*
 * Supplies a null content type for any category item, using one shared instance.
 */
package com.telvitor.app.ui.movies

/**
 * Content type used for every category item: always null.
 */
object CategorySidebarNullContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
