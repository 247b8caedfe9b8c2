/*
 * Draws the continue-watching row: its title and one ContinueWatchingCard per progress entry,
 * forwarding a clicked progress entry to the callback.
 */
package com.telvitor.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.telvitor.app.domain.PlaybackProgress
import com.telvitor.app.ui.theme.TelvitorColors
import com.telvitor.app.ui.theme.TelvitorDimens
import com.telvitor.app.ui.theme.plusJakartaFamily

@Composable
internal fun HomeContinueWatchingRow(
    items: List<PlaybackProgress>,
    onItemClick: (PlaybackProgress) -> Unit,
) {
    Column(Modifier.padding(vertical = TelvitorDimens.spaceM)) {
        Text(
            "Continuar assistindo",
            color = TelvitorColors.textPrimary,
            fontFamily = plusJakartaFamily,
            style = MaterialTheme.typography.titleLarge,
            modifier = Modifier.padding(horizontal = TelvitorDimens.spaceXl, vertical = TelvitorDimens.spaceS),
        )
        LazyRow(
            contentPadding = PaddingValues(horizontal = TelvitorDimens.spaceXl),
            horizontalArrangement = Arrangement.spacedBy(TelvitorDimens.spaceL),
        ) {
            items(
                count = items.size,
                key = ContinueWatchingItemKey({ _, p -> (p as PlaybackProgress).let { "${it.contentType}:${it.contentId}" } }, items),
                contentType = ContinueWatchingContentType(items),
            ) { index ->
                HomeContinueWatchingItem(items, onItemClick, index)
            }
        }
    }
}
