/*
 * Bundles a possible home row: id, title, movie and series lists, and an integer priority.
 */
package com.telvitor.app.ui.home

import com.telvitor.app.domain.MovieItem
import com.telvitor.app.domain.SeriesItem

private data class Candidate(
    val id: String,
    val title: String,
    val movies: List<MovieItem>,
    val series: List<SeriesItem>,
    val priority: Int,
)
