/*
 * Lays out every MomentDuration as a wrapping row of chips, highlights the one stored in the
 * Choosing state and forwards taps to selectDuration. Unlike the mood section, it takes no focus
 * requester.
 */
package com.telvitor.app.ui.moment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ChooseDurationSection(choosing: MomentUiState.Choosing, model: MomentViewModel) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Remembering each lambda on model and duration hands MomentChip a stable instance across
        // recompositions.
        MomentDuration.entries.forEach { duration ->
            val onClick = remember(model, duration) { { model.selectDuration(duration) } }
            MomentChip(
                label = duration.label,
                selected = duration == choosing.duration,
                onClick = onClick,
            )
        }
    }
}
