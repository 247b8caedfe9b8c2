/*
 * Shows a full-screen scrolling list where the user toggles preference chips from
 * OnboardingOptions.all, then confirms or skips. The selection lives in local Compose state seeded
 * from initiallySelected. Only the confirm button passes that set out, through onConfirm. The skip
 * button and the system back action both call onSkip and drop the selection. On first composition,
 * focus moves to the first chip.
 */
package com.telvitor.app.ui.moment

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import com.telvitor.app.ui.theme.TelvitorColors

/** Tela de onboarding: escolha das preferências iniciais. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun OnboardingScreen(
    initiallySelected: Set<String>,
    onConfirm: (Set<String>) -> Unit,
    onSkip: () -> Unit,
) {
    // remember has no keys, so initiallySelected is read only once and later changes to it do not
    // reset the choice; each toggle assigns a new set, which triggers recomposition.
    var selected by remember { mutableStateOf(initiallySelected) }
    val firstFocus = remember { FocusRequester() }

    // Runs once; runCatching absorbs the failure when no chip holds the requester, for example
    // when the option list is empty.
    LaunchedEffect(Unit) { runCatching { firstFocus.requestFocus() } }
    // Back acts like Pular, so any chips picked so far are discarded.
    BackHandler { onSkip() }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(TelvitorColors.backgroundSecondary),
        contentPadding = PaddingValues(horizontal = 32.dp, vertical = 32.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        item(content = onboardingHeaderItem)
        item {
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                OnboardingOptions.all.forEachIndexed { index, option ->
                    val isSelected = option.id in selected
                    // Toggles by id, for example {a} plus b gives {a, b} and a second tap on b
                    // gives {a} again.
                    MomentChip(
                        label = "${option.emoji}  ${option.label}",
                        selected = isSelected,
                        onClick = {
                            selected = if (isSelected) selected - option.id else selected + option.id
                        },
                        modifier = if (index == 0) Modifier.focusRequester(firstFocus) else Modifier,
                    )
                }
            }
        }
        item {
            Row(
                modifier = Modifier.padding(top = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // An empty set still goes to onConfirm, not onSkip; with two chosen the label
                // reads CONTINUAR (2).
                MomentButton(
                    text = if (selected.isEmpty()) "CONTINUAR SEM ESCOLHER" else "CONTINUAR (${selected.size})",
                    primary = true,
                    onClick = { onConfirm(selected) },
                )
                MomentButton(text = "Pular", primary = false, onClick = onSkip)
            }
        }
    }
}
