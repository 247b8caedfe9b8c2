/*
 * Draws one poster card of the search results grid and caps its width at 160 dp. The card's column
 * comes from its index, and the card gets a type badge only when showTypeBadge is set. The
 * remembered ResultsGridFocus stops focus at the grid edges, and the remembered
 * ResultsGridItemClick sends clicks to onResultClick. The card's item comes from items, but
 * the focus rule's last-item check reads gridItems.
 */
package com.telvitor.app.ui.search

import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.unit.dp
import com.telvitor.app.domain.FavoriteContentType
import com.telvitor.app.domain.SearchResultItem
import com.telvitor.app.ui.home.components.MoviePosterCard

@Composable
fun LazyGridItemScope.ResultsGridCell(
    items: List<SearchResultItem>,
    columns: Int,
    showTypeBadge: Boolean,
    gridItems: List<SearchResultItem>,
    onResultClick: (SearchResultItem) -> Unit,
    index: Int
) {
      // The column is index modulo columns, so index 9 with 4 columns is column 1. A columns value
      // of zero makes this division throw.
      val column = index % columns
      val item = items[index]
      val card = item.toCardUi()
      // With showTypeBadge off, the label is null and is passed as badge. With it on, MOVIE
      // maps to FILME and every other type maps to SÉRIE.
      val typeLabel = if (showTypeBadge) {
          if (item.contentType == FavoriteContentType.MOVIE) "FILME" else "SÉRIE"
      } else {
          null
      }
      val itemModifier = Modifier.widthIn(max = 160.dp)
      // The focus rule is rebuilt only when the column, the column count, the index or
      // gridItems changes.
      val itemFocusProperties = remember(column, columns, index, gridItems) {
          ResultsGridFocus(column, columns, index, gridItems)
      }
      
      MoviePosterCard(
              ui = card,
              onClick = remember(onResultClick, item) {
                      ResultsGridItemClick(onResultClick, item)
              },
              modifier = itemModifier.focusProperties(itemFocusProperties),
              badge = typeLabel
      )
}
