package com.telvitor.app.ui.search

import com.telvitor.app.ui.moment.ProfileTaste

/** Agrupa os inputs de personalização da busca. */
class SearchPersonalization(
    val taste: suspend () -> ProfileTaste,
    val categoryNameFor: (String) -> String?,
    val seriesCategoryNameFor: (String) -> String?,
    val enabled: () -> Boolean,
)
