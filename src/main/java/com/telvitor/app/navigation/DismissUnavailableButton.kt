/*
 * Composable "OK" button whose only effect is setting the shared series-id state to null, the same
 * reset SeriesDetailsButton performs before navigating.
 */
package com.telvitor.app.navigation

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class DismissUnavailableButton(
    private val myListUnavailableSeriesId: MutableState<Int?>,
) {
    @Composable
            operator fun invoke(
             ) {
        TextButton(onClick = { myListUnavailableSeriesId.value = null }) { Text("OK") }
    }
}
