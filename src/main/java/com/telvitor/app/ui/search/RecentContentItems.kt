/*
 * Adds one poster card per recent search result to a lazy list and badges each card by its type.
 * Each card's click goes through a remembered RecentContentResultClick. The card's index and the
 * list's last index are passed to rowEdgeFocusProperties.
 */
package com.telvitor.app.ui.search

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.telvitor.app.domain.FavoriteContentType
import com.telvitor.app.domain.SearchResultItem
import com.telvitor.app.ui.home.components.MoviePosterCard

/**
 * Recent content cards, each labelled as movie or series.
 */
internal fun LazyListScope.RecentContentItems(
    items: List<SearchResultItem>,
    onResultClick: (SearchResultItem) -> Unit
) {
    // Each key joins the type name and the id with a bar, such as MOVIE|42, so items of different
    // types that share an id stay distinct; two items with the same type and id would still give
    // equal keys.
    items(
            count = items.size,
            key = RecentContentKey({ _, item -> item.contentType.name + "|" + item.id }, items),
            contentType = RecentContentItemType(items)
    ) { index ->
      val item = items[index]
      val card = item.toCardUi()
      // Every type other than MOVIE gets the SÉRIE label.
      val typeLabel = if (item.contentType == FavoriteContentType.MOVIE) "FILME" else "SÉRIE"
      // Keying remember on both the callback and the item keeps one click object per card until
      // either of them changes.
      MoviePosterCard(
              ui = card,
              onClick = remember(onResultClick, item) { RecentContentResultClick(onResultClick, item) },
              modifier =
                    Modifier.rowEdgeFocusProperties(
                          index = index,
                          lastIndex = items.lastIndex
                    ),
              badge = typeLabel
      )
    }
}
