/*
 * Shows the primary button that calls the view model's find, placed below the choice sections by
 * its top padding.
 */
package com.telvitor.app.ui.moment

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun FindButtonItem(model: MomentViewModel) {
    // The lambda is remembered on model, so recomposition keeps one instance.
    val onClick = remember(model) { { model.find() } }
    MomentButton(
        text = "✨ ENCONTRAR ALGO PARA MIM",
        primary = true,
        onClick = onClick,
        modifier = Modifier.padding(top = 12.dp),
    )
}
