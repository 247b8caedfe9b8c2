/*
 * Renders every MomentMood as a wrapping row of chips. The chip matching the Choosing state's mood
 * is shown as selected, and taps go to the view model's selectMood.
 */
package com.telvitor.app.ui.moment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ChooseMoodSection(choosing: MomentUiState.Choosing, model: MomentViewModel, requester: FocusRequester) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Each click lambda is remembered per model and mood, so recomposition after a selection
        // reuses the same instance.
        MomentMood.entries.forEach { mood ->
            val onClick = remember(model, mood) { { model.selectMood(mood) } }
            // Only the selected chip gets the caller's requester, so requesting focus lands on the
            // current mood. If no mood matches, no chip carries it.
            MomentChip(
                label = "${mood.emoji}  ${mood.label}",
                selected = mood == choosing.mood,
                onClick = onClick,
                modifier = if (mood == choosing.mood) Modifier.focusRequester(requester) else Modifier,
            )
        }
    }
}
