/*
 * Renders a similar-series section, a bold heading over a horizontally scrolling row of series
 * keyed by id, and builds a YouTube thumbnail address from a video key.
 */
package com.telvitor.app.ui.series

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.telvitor.app.domain.SeriesItem
import com.telvitor.app.ui.movies.detailsSidePad
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens
import com.telvitor.app.ui.theme.plusJakartaFamily

/**
 * Used only inside this file; every entry in items gets one slot in the row, and an empty list
 * leaves the heading above an empty row.
 */
@Composable
private fun SimilarSeriesRow(
    items: List<SeriesItem>,
    onSeries: (SeriesItem) -> Unit,
) {
    Column(
        modifier = Modifier.padding(top = TelvitorDimens.spaceL),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "Mais como esta",
            modifier = Modifier.padding(horizontal = detailsSidePad(), vertical = TelvitorDimens.spaceS),
            color = TelvitorColors.textPrimary,
            fontSize = 21.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = plusJakartaFamily,
        )
        // Same side pad as the heading, so the first item lines up under the heading's text but
        // still scrolls to the screen edge.
        LazyRow(
            contentPadding = PaddingValues(horizontal = detailsSidePad()),
            horizontalArrangement = Arrangement.spacedBy(TelvitorDimens.spaceM),
        ) {
            // Keys must be unique: LazyRow rejects two items with the same id. Each slot calls
            // onSeries with its series.
            items(items, key = { it.id }) { series ->
                onSeries(series)
            }
        }
    }
}

/**
 * The key is inserted into the path as-is, so it must already be a bare video id with no
 * characters needing escaping.
 */
private fun youtubeThumbnailUrl(videoKey: String): String =
    "https://img.youtube.com/vi/$videoKey/hqdefault.jpg"
