package com.telvitor.app.ui.moment

/**
 * Output of the mini curation.
 *
 * @property cards      final list of cards.
 * @property fallback   true when a fallback was used to reach the limit.
 * @property personalized true if the result was personalized for the user.
 * @property elapsedMs  latency from the call to the final list.
 */
data class MomentResult(
    val request: MomentRequest,
    val cards: List<MomentCard>,
    val fallback: Boolean,
    val personalized: Boolean,
    val elapsedMs: Long,
    /**
     * True when personalization was turned off for this result.
     */
    val personalizationOff: Boolean = false,
    /**
     * True when the result was produced under family-safe filtering.
     */
    val familyMode: Boolean = false,
)
