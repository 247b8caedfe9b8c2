/*
 * Builds one lazy-list row per sidebar category from its index, and compares the category id with
 * selectedCategoryId to choose the background, marker, text colour and weight. Each row tracks its
 * own focus through a remembered interaction source. The selected row attaches
 * sidebarFocus.selectedRequester so focus can be sent to it. A click reports the category's id and
 * name through SeriesCategoryClick, and the index given to content must lie within items.
 */
package com.telvitor.app.ui.series

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.telvitor.app.domain.MovieCategory
import com.telvitor.app.ui.components.CategorySidebarFocus
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens

/**
 * All rows share these values, and selectedCategoryId is fixed for the life of the instance, so
 * the rows only reflect the selection this object was built with.
 */
class SeriesCategorySidebarItemContent(
    private val items: List<MovieCategory>,
    private val selectedCategoryId: String,
    private val sidebarFocus: CategorySidebarFocus,
    private val onSelectCategory: (String, String) -> Unit,
) {
    /** One sidebar row: selection marker plus category name; the selected row takes the sidebar focus requester. */
    val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val category = items[index]
        val interactionSource = remember { MutableInteractionSource() }
        val isFocused by interactionSource.collectIsFocusedAsState()
        val isSelected = category.id == selectedCategoryId
        val textColor = if (isSelected) TelvitorColors.goldPrimary else TelvitorColors.textSecondary
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    if (isSelected) {
                        // Selection takes priority over focus, so a selected row that also has
                        // focus still gets the full SurfaceDark background.
                        TelvitorColors.surfaceDark
                    } else if (isFocused) {
                        // A row that has focus but is not selected gets SurfaceDark at half alpha.
                        TelvitorColors.surfaceDark.copy(alpha = 0.5f)
                    } else {
                        // A row that is neither selected nor focused draws no background.
                        Color.Transparent
                    }
                )
                .then(if (isSelected) Modifier.focusRequester(sidebarFocus.selectedRequester) else Modifier)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = remember(onSelectCategory, category) {
                        // The click object is remembered with the callback and category as keys,
                        // so it is rebuilt only when one of them changes. Because indication is
                        // null there is no ripple, and only the background change shows focus.
                        SeriesCategoryClick(onSelectCategory, category)
                    },
                )
                .padding(horizontal = TelvitorDimens.spaceM, vertical = TelvitorDimens.spaceS),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // This 3 by 18 dp bar is gold only on the selected row. It stays transparent on the
            // other rows, so every name starts at the same horizontal position.
            Box(
                modifier = Modifier
                    .width(3.dp)
                    .height(18.dp)
                    .background(if (isSelected) TelvitorColors.goldPrimary else Color.Transparent)
            )
            // A focused row that is not selected brightens to TextPrimary, while the selected row
            // stays gold even when it has focus. Long names are cut to one line with an ellipsis.
            Text(
                text = category.name,
                modifier = Modifier.padding(start = TelvitorDimens.spaceS),
                color = if (isFocused && !isSelected) TelvitorColors.textPrimary else textColor,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
