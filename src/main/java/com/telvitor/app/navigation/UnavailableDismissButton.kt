/*
 * Renders a close button that sets the unavailable-series marker back to null.
 */
package com.telvitor.app.navigation

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun UnavailableDismissButton(unavailableSeriesId: MutableState<Int?>) {
    // Created once with no keys, so it writes to the MutableState received on first composition.
    val dismiss = remember {
        {
            unavailableSeriesId.value = null
        }
    }
    TextButton(onClick = dismiss) {
        Text("Fechar")
    }
}
