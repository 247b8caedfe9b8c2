/*
 * Shows a series' extra details in a modal dialog, with one labelled line for each field that has
 * a value. SeriesMoreInfoDialog chooses which fields appear, and SeriesInfoLine renders each one
 * as "label: value" in secondary text colour with small vertical padding.
 */
package com.telvitor.app.ui.series

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.telvitor.app.domain.SeriesExtraDetails
import com.telvitor.app.domain.SeriesItem
import com.telvitor.app.ui.movies.formatRatingLabel
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens

@Composable
private fun SeriesMoreInfoDialog(
    series: SeriesItem,
    extra: SeriesExtraDetails,
    categoryName: String?,
    onDismiss: () -> Unit,
) {
    // The OK button and a dismiss request both call onDismiss, so the caller must stop showing the
    // dialog through its own state.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text("OK")
            }
        },
        title = { Text(series.title) },
        text = {
            Column {
                if (categoryName != null) {
                    SeriesInfoLine(label = "Categoria", value = categoryName)
                }
                extra.director?.let { SeriesInfoLine(label = "Direção", value = it) }
                // An empty cast list is skipped so no bare "Elenco: " line appears; names are
                // joined with ", ", so ["A", "B"] shows "A, B".
                if (extra.castNames.isNotEmpty()) {
                    SeriesInfoLine(label = "Elenco", value = extra.castNames.joinToString(", "))
                }
                extra.genre?.let { SeriesInfoLine(label = "Gênero", value = it) }
                // A null label from formatRatingLabel leaves out the rating line.
                val ratingText = extra.rating.formatRatingLabel()
                if (ratingText != null) {
                    SeriesInfoLine(label = "Avaliação", value = ratingText)
                }
            }
        },
    )
}

@Composable
private fun SeriesInfoLine(
    label: String,
    value: String,
) {
    // Label and value share one Text, so "Gênero" with "Drama" shows "Gênero: Drama".
    Text(
        text = "$label: $value",
        style = MaterialTheme.typography.bodyMedium,
        color = TelvitorColors.textSecondary,
        modifier = Modifier.padding(vertical = TelvitorDimens.spaceXs),
    )
}
