/*
 * Renders an error string as a full-width, centered line of text in the theme's error color, over
 * a rounded background tinted with that same color.
 */
package com.telvitor.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens

/**
 * The caller's modifier comes first in the chain, so its own sizing and spacing sit outside the
 * full width, tint and inner padding added here.
 */
@Composable
fun TelvitorErrorMessage(
    message: String,
    modifier: Modifier = Modifier,
) {
    val colors = TelvitorColors
    Text(
        text = message,
        modifier = modifier
            .fillMaxWidth()
            .background(
                color = colors.error.copy(alpha = 0.12f),
                shape = RoundedCornerShape(TelvitorDimens.radiusField),
            )
            .padding(horizontal = TelvitorDimens.spaceM, vertical = TelvitorDimens.spaceS),
        color = colors.error,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodyMedium,
    )
}
