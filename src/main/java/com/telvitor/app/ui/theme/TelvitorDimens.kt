/*
 * Collects shared spacing, corner radii, form width bounds and focus-effect values. The card focus
 * set has a thicker border, a longer animation and a glow, compared with the default set.
 */
package com.telvitor.app.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object TelvitorDimens {
    val spaceXs: Dp = 4.dp
    val spaceS: Dp = 8.dp
    val spaceM: Dp = 16.dp
    val spaceL: Dp = 24.dp
    val spaceXl: Dp = 32.dp

    val radiusField: Dp = 12.dp
    val radiusButton: Dp = 14.dp
    val radiusSheet: Dp = 16.dp
    val radiusPill: Dp = 50.dp
    val radiusChip: Dp = 8.dp
    val chipRadius: Dp = 8.dp

    val posterWidth: Dp = 120.dp
    val posterHeight: Dp = 180.dp
    val cardWidthRecent: Dp = 120.dp
    val posterHeightRecent: Dp = 180.dp

    val formMaxWidth: Dp = 480.dp
    val formMinWidth: Dp = 280.dp

    val focusBorderWidth: Dp = 2.dp
    /**
     * This is a multiplier, so a 200 dp wide focused element draws at 208 dp.
     */
    val focusScale: Float = 1.04f
    /**
     * This is a plain Int in milliseconds, not a Dp.
     */
    val focusAnimationMillis = 140

    val focusBorderWidthCard: Dp = 3.dp
    val focusScaleCard: Float = 1.035f
    val focusAnimationMillisCard = 220
    val focusGlowElevation: Dp = 8.dp

    /** Espaço entre a borda superior e o título dos detalhes no Android TV. */
    val detailsTvTitleSafeTopPadding: Dp = 56.dp
}
