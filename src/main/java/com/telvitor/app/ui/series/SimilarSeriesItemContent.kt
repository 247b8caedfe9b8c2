/*
 * Renders one poster card of the similar-series row for a given index. The series at that position
 * is mapped into a MovieCardUi tagged as SERIES, with its id, title, poster and rating, and is
 * shown by MoviePosterCard with a click handler bound to that series.
 */
package com.telvitor.app.ui.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.telvitor.app.domain.SeriesItem
import com.telvitor.app.ui.home.HomeCardContentType
import com.telvitor.app.ui.home.MovieCardUi
import com.telvitor.app.ui.home.components.MoviePosterCard

class SimilarSeriesItemContent(
    private val items: List<SeriesItem>,
    private val onClick: (SeriesItem) -> Unit,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        val s = items[index]
        val card =
            MovieCardUi(
                id = s.id,
                title = s.title,
                posterUrl = s.posterUrl,
                contentType = HomeCardContentType.SERIES,
                rating = s.rating,
            )
        // Keyed on onClick and s, the same SimilarSeriesClick instance is reused across
        // recompositions until either one changes, so the card receives a stable click handler.
        val onCardClick =
            remember(onClick, s) {
                SimilarSeriesClick(onClick = onClick, item = s)
            }
        MoviePosterCard(
            card,
            onCardClick,
        )
    }
}
