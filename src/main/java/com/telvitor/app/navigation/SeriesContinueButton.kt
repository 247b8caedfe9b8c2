/*
 * Renders a button that clears the unavailable-series marker and opens the series details, tagged
 * with the Continue Assistindo origin.
 */
package com.telvitor.app.navigation

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

@Composable
internal fun NavHostController.SeriesContinueButton(seriesId: Int,
    unavailableSeriesId: MutableState<Int?>) {
    // Rebuilt when seriesId or the controller changes.
    val continueSeries = remember(seriesId, this) {
        {
            unavailableSeriesId.value = null
            // An id of zero or below only clears the marker, and no navigation happens.
            if (seriesId > 0) {
                navigate(Routes.seriesDetails(
                    seriesId,
                    sourceRow = "Continue Assistindo",
                ))
            }
        }
    }
    TextButton(onClick = continueSeries) {
        Text("Ver série")
    }
}
