/*
 * Maps semantic roles for background, surfaces, gold accent, text and status onto the raw palette,
 * so each role can be retargeted in one place.
 */
package com.telvitor.app.ui.theme

import androidx.compose.ui.graphics.Color

object TelvitorColors {
    val backgroundPrimary: Color = Black900
    val backgroundSecondary: Color = Black800
    val surfaceDark: Color = Charcoal700
    val surfaceDarkElevated: Color = Charcoal600
    val goldPrimary: Color = Gold500
    val goldFocused: Color = Gold300
    val textPrimary: Color = White
    val textSecondary: Color = Gray400
    val error: Color = Red400
    val success: Color = Green400
    val goldLight: Color = Gold300
    val bgSurface: Color = Charcoal700
    val bgElevated: Color = Charcoal600
    val strokeDefault: Color = Charcoal600
    val primary: Color = Gold500
}
