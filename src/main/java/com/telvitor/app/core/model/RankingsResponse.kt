/*
 * Rankings reply; items defaults to an empty list, so it is never null.
 */
package com.telvitor.app.core.model

data class RankingsResponse(
    val status: String? = null,
    val scope: String? = null,
    val items: List<RankingItem> = emptyList()
)
