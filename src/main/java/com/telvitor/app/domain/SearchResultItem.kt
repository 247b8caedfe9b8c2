/*
 * Holds one search hit for display.
 */
package com.telvitor.app.domain

data class SearchResultItem(
    val id: Int,
    val contentType: FavoriteContentType,
    val title: String,
    val posterUrl: String?,
    val rating: Double?,
    val year: String?
) {
    /**
     * The same id under two content types gives two different keys.
     */
    val key: String get() = "${contentType.name}_$id"
}
