/*
 * Groups a set of genre families with a rating that may be null.
 */
package com.telvitor.app.ui.home

import com.telvitor.app.ui.moment.GenreFamily

data class HeroMeta(
    val families: Set<GenreFamily>,
    val rating: Double?,
)
