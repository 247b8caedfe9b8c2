package com.telvitor.app.data.repository

data class CatalogFilter(
    val categoryId: String = CatalogIndexRepository.ALL_CATEGORY_ID,
    val genre: String? = null,
    val country: String? = null,
    val year: String? = null,
    val minRating: Double? = null,
    val language: LanguageFilter = LanguageFilter.TODOS,
    /** Texto livre procurado no gênero quando nenhum gênero foi escolhido. */
    val query: String? = null
)
