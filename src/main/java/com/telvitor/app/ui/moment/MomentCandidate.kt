package com.telvitor.app.ui.moment

/** Um item já abstraído, independente do tipo de conteúdo. */
data class MomentCandidate(
    val id: Int,
    val type: MomentContentType,
    val title: String,
    val posterUrl: String?,
    val playableUrl: String?,
    val categoryId: String?,
    val categoryName: String?,
    val genre: String?,
    val year: String?,
    val rating: Double?,
    val addedAt: Long,
    val durationMinutes: Int? = null
)
