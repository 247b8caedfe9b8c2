/*
 * Slides the highlight pill's left edge to a target rectangle's left coordinate.
 */
package com.telvitor.app.ui.home.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Rect

internal suspend fun animatePillLeft(pillLeft: Animatable<Float, AnimationVector1D>, target: Rect) {
    // animateTo suspends until the 280 ms tween ends, or until another animation on pillLeft
    // cancels it.
    pillLeft.animateTo(target.left, tween(280, 0, FastOutSlowInEasing))
}
