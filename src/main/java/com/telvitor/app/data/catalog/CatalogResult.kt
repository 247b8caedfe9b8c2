/*
 * Outcome of a call to the content source: the data, or a message for the user with the HTTP code
 * when there was one.
 */
package com.telvitor.app.data.catalog

sealed class CatalogResult<out T> {
    data class Success<T>(val data: T) : CatalogResult<T>()
    data class Error(val message: String, val httpCode: Int? = null) : CatalogResult<Nothing>()
}
