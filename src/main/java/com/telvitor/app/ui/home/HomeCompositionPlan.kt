package com.telvitor.app.ui.home

import com.google.gson.annotations.SerializedName

/**
 * The tv-client view of the home-composition contract.
 *
 * Mirrors the wire shape, not a domain model.
 */
data class HomeCompositionPlan(
    val version: String = "",
    /** Ladder stage: "new" means the home is not personalized. */
    val stage: String = "new",
    val signals: Int = 0,
    val carousels: List<HomeCarouselPlan> = emptyList(),
    /** Generic rails in home-relative order. */
    val layout: List<String> = emptyList(),
    val generic: List<HomeGenericDecision> = emptyList(),
    /** Protected row codes. */
    val essentials: List<String> = emptyList(),
    /** Pinned end-of-line rail ids. */
    val late: Map<String, String> = emptyMap(),
    @SerializedName("ttl_seconds") val ttlSeconds: Int = 0,
    @SerializedName("taste_hint") val tasteHint: TasteHint? = null,
) {
    /** true when the stage is past "new" and there are carousels to personalize. */
    val isPersonalized: Boolean get() = stage != "new" && carousels.isNotEmpty()
}
