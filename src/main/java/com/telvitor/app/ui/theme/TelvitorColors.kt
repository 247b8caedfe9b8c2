/*
 * Maps semantic roles for background, surfaces, gold accent, text and status onto the raw palette,
 * so each role can be retargeted in one place.
 */
package com.telvitor.app.ui.theme

import androidx.compose.ui.graphics.Color

object TelvitorColors {
    val BackgroundPrimary: Color = Black900
    val BackgroundSecondary: Color = Black800
    val SurfaceDark: Color = Charcoal700
    val SurfaceDarkElevated: Color = Charcoal600
    val GoldPrimary: Color = Gold500
    val GoldFocused: Color = Gold300
    val TextPrimary: Color = White
    val TextSecondary: Color = Gray400
    val Error: Color = Red400
    val Success: Color = Green400
}
