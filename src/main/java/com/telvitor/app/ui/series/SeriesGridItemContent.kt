/*
 * SeriesGridContentType returns the content type of items[index]; an out-of-range index throws.
 * The SeriesGridItemContent composable below renders one grid cell.
 */
package com.telvitor.app.ui.series

import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telvitor.app.domain.SeriesItem
import com.telvitor.app.ui.home.HomeCardContentType
import com.telvitor.app.ui.home.MovieCardUi
import com.telvitor.app.ui.home.components.MoviePosterCard

class SeriesGridContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}

// Renders the series at the given grid position as a poster card.
@Composable
internal fun LazyGridItemScope.SeriesGridItemContent(
    items: List<SeriesItem>,
    index: Int,
    onSeriesClick: (SeriesItem) -> Unit,
) {
    // Throws if index lies outside the list.
    val item = items[index]
    val card = MovieCardUi(
        id = item.id,
        title = item.title,
        posterUrl = item.posterUrl,
        backdropUrl = null,
        contentType = HomeCardContentType.SERIES,
        rating = item.rating,
    )
    // Keyed on the callback and item, the click lambda is reused across recompositions until
    // either changes.
    val onClick = remember(onSeriesClick, item) { { onSeriesClick(item) } }
    // Width is capped at 160 dp.
    MoviePosterCard(
        ui = card,
        onClick = onClick,
        modifier = Modifier.widthIn(max = 160.dp),
    )
}
