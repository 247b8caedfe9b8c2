/*
 * Builds scroll and focus state for a category sidebar so focus entering the group lands on the
 * selected item. A launched effect scrolls the list when the selection changes. The focus-group
 * modifier redirects entry to selectedRequester, or scrolls first when that row is not laid out.
 */
@file:JvmName("CategorySidebarFocusKt")

package com.telvitor.app.ui.components

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import kotlinx.coroutines.launch

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun rememberCategorySidebarFocus(selectedIndex: Int): CategorySidebarFocus {
    // Opens two rows above the selection: index 5 starts at row 3, and index 1 starts at row 0.
    val listState = rememberLazyListState(
        initialFirstVisibleItemIndex = (selectedIndex - 2).coerceAtLeast(0),
    )
    val selectedRequester = remember { FocusRequester() }
    val scope = rememberCoroutineScope()
    // The enter lambda outlives recompositions, so it reads this state to get the current index.
    val latestSelectedIndex = rememberUpdatedState(selectedIndex)

    LaunchedEffect(selectedIndex) {
        val idx = selectedIndex.takeIf { it >= 0 } ?: return@LaunchedEffect
        // Scrolls only when the selected row is off screen, so a visible selection leaves the list
        // still.
        val visible = listState.layoutInfo.visibleItemsInfo.any { it.index == idx }
        if (!visible) {
            listState.scrollToItem((idx - 2).coerceAtLeast(0))
        }
    }

    val modifier = Modifier
        .focusProperties {
            enter = {
                val idx = latestSelectedIndex.value
                when {
                    idx < 0 -> FocusRequester.Default
                    listState.layoutInfo.visibleItemsInfo.any { it.index == idx } ->
                        selectedRequester
                    else -> {
                        // Item not composed yet: scroll to it, wait a frame, then focus it.
                        scope.launch {
                            listState.scrollToItem(idx)
                            withFrameNanos { }
                            runCatching { selectedRequester.requestFocus() }
                        }
                        // Entry falls to the default target for now, and the coroutine moves focus
                        // once the row is composed.
                        FocusRequester.Default
                    }
                }
            }
        }
        .focusGroup()

    return CategorySidebarFocus(modifier, listState, selectedRequester)
}

/** A sidebar row's modifier: the selected row carries the requester that focus entry goes to. */
fun withCategorySidebarFocus(
    base: Modifier,
    state: CategorySidebarFocus,
    index: Int,
    categoryId: String,
    isSelected: Boolean,
): Modifier = if (isSelected) base.focusRequester(state.selectedRequester) else base
