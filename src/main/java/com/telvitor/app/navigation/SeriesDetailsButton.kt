/*
 * Composable button shown when a My List series is unavailable. It clears the shared
 * unavailable-series id and opens that series' details with the Continue Assistindo origin.
 */
package com.telvitor.app.navigation

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

internal class SeriesDetailsButton(
    private val seriesId: Int,
    private val navController: NavHostController,
    private val myListUnavailableSeriesId: MutableState<Int?>,
) {
    @Composable
            operator fun invoke(
             ) {
        // Clearing the id comes first, so the prompt is reset even when no navigation follows.
        TextButton(onClick = {
                            myListUnavailableSeriesId.value = null
                            if (seriesId > 0) {
                                navController.navigate(
                                    Routes.seriesDetails(
                                        seriesId = seriesId,
                                        sourceRow = "Continue Assistindo",
                                    )
                                )
                            }
                        }) { Text("VER DETALHES") }
    }
}
