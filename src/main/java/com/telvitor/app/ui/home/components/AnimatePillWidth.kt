/*
 * Animates the highlight pill's width to match a target rectangle's horizontal extent.
 */
package com.telvitor.app.ui.home.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Rect

internal suspend fun animatePillWidth(pillWidth: Animatable<Float, AnimationVector1D>, target: Rect) {
    // The target is derived as right minus left. For example, a Rect from 40f to 160f gives a
    // width of 120f, reached over 280 ms.
    pillWidth.animateTo(target.right - target.left, tween(280, 0, FastOutSlowInEasing))
}
