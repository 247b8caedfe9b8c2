package com.telvitor.app.ui.moment

/** A normalized taste fact to aggregate into the affinity map. */
data class TasteEvent(
    val key: String,
    val families: Set<GenreFamily>,
    val kind: TasteEventKind,
    val atMs: Long,
)
