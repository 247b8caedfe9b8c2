/*
 * One credit shown in a filmography; localId holds a matched catalog id and defaults to null.
 */
package com.telvitor.app.ui.person

data class FilmographyItemUi(
    val tmdbId: Int,
    val title: String,
    val posterUrl: String?,
    val year: String?,
    val rating: Double?,
    val mediaType: FilmographyMediaType,
    val localId: Int? = null
)
