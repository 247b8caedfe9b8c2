/*
 * Composable lambda that renders one caption as centred, full-width small body text in the theme's
 * secondary text colour.
 */
package com.telvitor.app.ui.bootstrap

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.telvitor.app.ui.theme.TelvitorColors

/**
 * Takes the caption as its only parameter; filling the width is what lets centre alignment place
 * the text in the middle of the parent.
 */
internal val bootstrapCaption: @Composable (String) -> Unit = { text ->
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth(),
        color = TelvitorColors.textSecondary,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodySmall,
    )
}
