/*
 * Collects shared spacing, corner radii, form width bounds and focus-effect values. The card focus
 * set has a thicker border, a longer animation and a glow, compared with the default set.
 */
package com.telvitor.app.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object TelvitorDimens {
    val SpaceXs: Dp = 4.dp
    val SpaceS: Dp = 8.dp
    val SpaceM: Dp = 16.dp
    val SpaceL: Dp = 24.dp
    val SpaceXl: Dp = 32.dp

    val RadiusField: Dp = 12.dp
    val RadiusButton: Dp = 14.dp

    val FormMaxWidth: Dp = 480.dp
    val FormMinWidth: Dp = 280.dp

    val FocusBorderWidth: Dp = 2.dp
    /**
     * This is a multiplier, so a 200 dp wide focused element draws at 208 dp.
     */
    val FocusScale: Float = 1.04f
    /**
     * This is a plain Int in milliseconds, not a Dp.
     */
    val FocusAnimationMillis = 140

    val FocusBorderWidthCard: Dp = 3.dp
    val FocusScaleCard: Float = 1.035f
    val FocusAnimationMillisCard = 220
    val FocusGlowElevation: Dp = 8.dp

    /** Espaço entre a borda superior e o título dos detalhes no Android TV. */
    val DetailsTvTitleSafeTopPadding: Dp = 56.dp
}
