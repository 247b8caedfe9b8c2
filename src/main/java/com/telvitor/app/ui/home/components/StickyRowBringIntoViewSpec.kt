/*
 * Gives a row a bring-into-view policy that always scrolls the focused item to a fixed inset from
 * the row's start, using a short linear animation.
 */
package com.telvitor.app.ui.home.components

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.BringIntoViewSpec

/**
 * Rola a row de modo que o item focado fique a startPaddingPx do início dela.
 */
@OptIn(ExperimentalFoundationApi::class)
internal class StickyRowBringIntoViewSpec(
    private val startPaddingPx: Float
) : BringIntoViewSpec {
    /**
     * A linear 140 ms tween makes each focus move scroll at a constant speed.
     */
    override val scrollAnimationSpec: AnimationSpec<Float> = tween<Float>(
        durationMillis = 140,
        easing = LinearEasing
    )
    /**
     * size and containerSize are ignored, so the row scrolls even when the item is already
     * visible. For example, offset 300 with padding 48 scrolls by 252, and offset 20 scrolls back
     * by 28.
     */
    override fun calculateScrollDistance(
        offset: Float,
        size: Float,
        containerSize: Float
    ): Float = offset - startPaddingPx
}
