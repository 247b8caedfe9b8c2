package com.telvitor.app.ui.moment

/**
 * Input of the mini curation: the mood/duration plus the filters.
 *
 * @property mood     mood axis of the request.
 * @property duration length axis of the request.
 * @property limit    number of cards to return.
 * @property excludeWatched drop titles already watched (opt-in).
 * @property alreadyShown titles already shown elsewhere: skip them.
 * @property seed     determinism seed.
 * @property familySafe family-safe filtering; OFF by default.
 */
data class MomentRequest(
    val mood: MomentMood,
    val duration: MomentDuration,
    val limit: Int = 12,
    val excludeWatched: Boolean = false,
    val alreadyShown: Set<String> = emptySet(),
    val seed: Long = 0L,
    val familySafe: Boolean = false,
)
