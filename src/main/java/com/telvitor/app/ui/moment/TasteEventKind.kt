/*
 * Gives each kind of taste signal a fixed signed weight, and a flag that separates explicit
 * ratings from signals drawn from viewing, favorites or declared moods.
 */
package com.telvitor.app.ui.moment

/**
 * Taste signal kinds with their weights. Negative weights repel.
 *
 * [isRating] marks the kinds backed by an explicit user rating (thumbs
 * love/like/dislike).
 */
enum class TasteEventKind(
    val weight: Double,
    val isRating: Boolean = false,
) {
    COMPLETED(+1.0),     // finished
    WATCHED_MOST(+0.7),  // strong partial
    FAVORITE(+0.5),      // marked as favorite
    PARTIAL(+0.2),       // started watching
    ABANDONED_EARLY(-0.3), // abandoned very early in
    /**
     * The rating weights are larger than the viewing ones, so LOVED (1.8) outweighs COMPLETED
     * (1.0).
     */
    LOVED(+1.8, isRating = true),    // explicit "love" — strongest rating signal
    LIKED(+1.2, isRating = true),    // explicit "like"
    DISLIKED(-1.2, isRating = true), // explicit "dislike"
    DECLARED(+0.6),      // chose a declared mood dimension
}
