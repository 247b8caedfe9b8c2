/*
 * Pairs a genre's tmdbName with its label string; both are plain strings.
 */
package com.telvitor.app.ui.home

internal data class GenreSpec(
    val tmdbName: String,
    val label: String,
)
