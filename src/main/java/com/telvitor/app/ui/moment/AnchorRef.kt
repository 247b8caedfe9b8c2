package com.telvitor.app.ui.moment

/**
 * Referência a filme/série.
 */
data class AnchorRef(
    val key: String,
    val id: Int,
    val type: MomentContentType,
    val title: String,
    /** Conjunto de famílias de gênero do conteúdo. */
    val families: Set<GenreFamily>,
)
