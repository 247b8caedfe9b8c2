package com.telvitor.app.ui.moment

/** Item-alvo de "parecidos com este". */
data class SimilarityTarget(
    val key: String,
    val families: Set<GenreFamily>,
    val categoryId: String?,
    val year: Int?,
)
