/*
 * Defines the raw opaque palette as internal values and re-exports selected semantic roles as
 * public Telvitor* aliases that read through TelvitorColors, so screens use role names while the
 * hex values stay here.
 */
package com.telvitor.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Each value is 0xAARRGGBB, and the leading FF makes every color fully opaque.
 */
internal val Black900 = Color(0xFF0A0A0A)

internal val Black800 = Color(0xFF141414)

internal val Charcoal700 = Color(0xFF1C1C1C)

internal val Charcoal600 = Color(0xFF2A2A2A)

internal val Gold500 = Color(0xFFF2B90C)

internal val Gold300 = Color(0xFFFFD23D)

internal val White = Color(0xFFFFFFFF)

internal val Gray400 = Color(0xFFB3B3B3)

internal val Red400 = Color(0xFFFF5252)

internal val Green400 = Color(0xFF4CD964)

/**
 * Each alias is the same Color as its TelvitorColors role, so retargeting a role there also
 * changes the alias.
 */
val TelvitorBlack = TelvitorColors.backgroundPrimary

val TelvitorDarkGray = TelvitorColors.surfaceDark

val TelvitorGold = TelvitorColors.goldPrimary

val TelvitorWhite = TelvitorColors.textPrimary

val TelvitorMuted = TelvitorColors.textSecondary

val TelvitorError = TelvitorColors.error

val TelvitorSuccess = TelvitorColors.success
