/*
 * Places the two secondary result actions side by side. One asks the view model to refresh the
 * suggestions, the other to change the mood or time choice.
 */
package com.telvitor.app.ui.moment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

@Composable
internal fun ResultsActionsItem(results: MomentUiState.Results, model: MomentViewModel) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The label follows results.refreshing, so it shows the searching text while a refresh is
        // reported in progress. Both click lambdas are remembered on model.
        MomentButton(
            text = if (results.refreshing) "Buscando..." else "🔄 Quero outras sugestões",
            primary = false,
            onClick = remember(model) { { model.refresh() } },
        )
        MomentButton(
            text = "Alterar humor ou tempo",
            primary = false,
            onClick = remember(model) { { model.change() } },
        )
    }
}
