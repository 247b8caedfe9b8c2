/*
 * Fills all available space with a solid background color, BackgroundPrimary by default, and lays
 * out content in a Box aligned by contentAlignment, centered by default.
 */
package com.telvitor.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.telvitor.app.ui.theme.TelvitorColors

@Composable
fun TelvitorScreen(
    modifier: Modifier = Modifier,
    contentAlignment: Alignment = Alignment.Center,
    backgroundColor: Color = TelvitorColors.backgroundPrimary,
    content: @Composable BoxScope.() -> Unit
) {
    // fillMaxSize is applied after the caller's modifier, so any size limits the caller set there
    // still bound the fill.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(backgroundColor),
        contentAlignment = contentAlignment,
        content = content
    )
}
