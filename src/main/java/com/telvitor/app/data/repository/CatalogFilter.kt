package com.telvitor.app.data.repository

data class CatalogFilter(
    val categoryId: String = "__todos__",
    val genre: String? = null,
    val country: String? = null,
    val year: String? = null,
    val minRating: Double? = null,
    val language: LanguageFilter = LanguageFilter.TODOS,
    /** Texto livre procurado no gênero quando nenhum gênero foi escolhido. */
    val query: String? = null
)
