/*
 * Shows an indeterminate circular spinner at a chosen size, in the primary gold unless another
 * color is passed.
 */
package com.telvitor.app.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.telvitor.app.ui.theme.TelvitorColors

@Composable
fun TelvitorLoading(
    modifier: Modifier = Modifier,
    size: Dp = 24.dp,
    color: Color = TelvitorColors.goldPrimary,
) {
    // The stroke stays at 2 dp whatever size is passed, so larger spinners look thinner relative
    // to their diameter.
    CircularProgressIndicator(
        modifier = modifier.size(size),
        color = color,
        strokeWidth = 2.dp,
    )
}
