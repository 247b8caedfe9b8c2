/*
 * Plain data holder pairing a movie id with its normalized title.
 */
package com.telvitor.app.core.db

data class MovieTitleRow(
    val id: Int,
    val titleNormalized: String
)
