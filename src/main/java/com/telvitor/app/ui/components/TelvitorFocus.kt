/*
 * Builds a modifier that watches an interaction source for focus and press. From those states it
 * picks a target scale and border color and animates toward them. The z-order, scale and border
 * are layered onto whatever modifier it extends.
 */
package com.telvitor.app.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.zIndex
import com.telvitor.app.core.DevicePerformance
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens

/**
 * Estilo de foco compartilhado: anima a cor da borda e a escala do item focado
 * sem mover o layout.
 */
@Composable
fun Modifier.telvitorFocusStyle(
    interactionSource: InteractionSource,
    shape: Shape = RoundedCornerShape(TelvitorDimens.radiusField),
    enabled: Boolean = true,
    borderWidth: Dp = TelvitorDimens.focusBorderWidth,
    focusScale: Float = TelvitorDimens.focusScale,
    @Suppress("UNUSED_PARAMETER") glowElevation: Dp = TelvitorDimens.focusGlowElevation,
    animationMillis: Int = TelvitorDimens.focusAnimationMillis,
): Modifier {
    // Both states are read from the source passed in, so it must be the one the item's focusable
    // or clickable reports into, or they never turn true.
    val isFocused by interactionSource.collectIsFocusedAsState()
    val isPressed by interactionSource.collectIsPressedAsState()
    val highlighted = isFocused && enabled
    // Pressing wins over focus. Any pressed item shrinks to 0.98, even a disabled one. A focused,
    // enabled item that is not pressed uses focusScale. Everything else stays at 1.
    val targetScale = when {
        isPressed -> 0.98f
        highlighted -> focusScale
        else -> 1f
    }
    // On low-end devices, snap jumps straight to each new target instead of running a tween of
    // animationMillis.
    val lowEndDevice = DevicePerformance.isLowEnd
    val animatedScale by animateFloatAsState(
        targetValue = targetScale,
        animationSpec = if (lowEndDevice) {
            snap()
        } else {
            tween(durationMillis = animationMillis)
        },
        label = "telvitorFocusScale",
    )
    // The border color checks focus alone, not enabled. It fades between transparent and the
    // focused gold.
    val animatedBorderColor by animateColorAsState(
        targetValue = if (isFocused) TelvitorColors.goldFocused else Color.Transparent,
        animationSpec = if (lowEndDevice) {
            snap()
        } else {
            tween(durationMillis = animationMillis)
        },
        label = "telvitorFocusBorder",
    )

    // Scale is applied before border, so the border is drawn at the scaled size. The raised zIndex
    // keeps a focused, enlarged item drawn over its neighbors.
    return this
        .zIndex(if (isFocused) 1f else 0f)
        .scale(animatedScale)
        .border(
            width = borderWidth,
            color = animatedBorderColor,
            shape = shape,
        )
}
