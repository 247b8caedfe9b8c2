/*
 * The Material 3 type scale the app's theme hands to MaterialTheme.
 */
package com.telvitor.app.ui.theme

import androidx.compose.material3.Typography

val TelvitorTypography = Typography()
