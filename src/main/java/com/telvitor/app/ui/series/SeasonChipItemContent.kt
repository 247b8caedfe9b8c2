/*
 * Draws one season chip from a list of season numbers and marks the chip equal to selectedSeason
 * as selected.
 */
package com.telvitor.app.ui.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

class SeasonChipItemContent(
    private val items: List<Int>,
    private val selectedSeason: Int,
    private val onSeasonSelected: (Int) -> Unit,
    private val firstSeasonFocusRequester: FocusRequester,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        val seasonNumber = items[index]
        val isSelected = seasonNumber == selectedSeason
        SeasonChip(
            seasonNumber = seasonNumber,
            selected = isSelected,
            onClick = remember(onSeasonSelected, seasonNumber) { { onSeasonSelected(seasonNumber) } },
            modifier = if (seasonNumber == selectedSeason) {
                // Only the chip matching selectedSeason carries firstSeasonFocusRequester; if no
                // season matches, no chip has it.
                Modifier.focusRequester(firstSeasonFocusRequester)
            } else {
                Modifier
            },
        )
    }
}
