package com.telvitor.app.ui.home.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow

/**
 * Estado global de visibilidade do header da Home, guardado em
 * estado observável do Compose.
 */
object HeaderVisibility {
    /** Header escondido. */
    var hidden: Boolean by mutableStateOf(false)

    /** Header visível apenas no topo. */
    var onlyAtTop: Boolean by mutableStateOf(false)
}

/*
 * Drives the shared HeaderVisibility state from a lazy list or grid's scroll position. Each
 * composable launches a coroutine, keyed on its scroll state, that watches the first visible
 * item's index and offset, and on disposal shows the header again.
 */
private const val MoveThresholdPx = 12
private const val TopZonePx = 24

// Hides the header on scroll down; shows it near the top, or on scroll up unless onlyShowAtTop is set.
private suspend fun trackPosition(onlyShowAtTop: Boolean, position: () -> Pair<Int, Int>) {
    // The baseline moves only after a move past the threshold, so small steps add up. For example,
    // offsets 100, then 105, then 113 hide the header at 113, because 113 is more than 100 + 12.
    var prev = position()
    snapshotFlow(position).collect { (idx, off) ->
        val movedDown = idx > prev.first || (idx == prev.first && off > prev.second + MoveThresholdPx)
        val movedUp = idx < prev.first || (idx == prev.first && off < prev.second - MoveThresholdPx)
        // Near the top, the header is always shown, even with onlyShowAtTop set, and the direction
        // checks are skipped.
        if (idx == 0 && off < TopZonePx) { HeaderVisibility.hidden = false; prev = idx to off; return@collect }
        if (movedDown) HeaderVisibility.hidden = true
        else if (movedUp) { if (!onlyShowAtTop) HeaderVisibility.hidden = false }
        if (movedDown || movedUp) prev = idx to off
    }
}

@Composable
fun TrackHeaderScroll(listState: LazyListState, onlyShowAtTop: Boolean = false) {
    LaunchedEffect(listState) {
        HeaderVisibility.onlyAtTop = onlyShowAtTop
        trackPosition(onlyShowAtTop) { listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset }
    }
    // The reset on dispose keeps a hidden header or the top-only mode from carrying over to other
    // screens.
    DisposableEffect(listState) { onDispose { HeaderVisibility.hidden = false; HeaderVisibility.onlyAtTop = false } }
}

@Composable
fun TrackHeaderScroll(gridState: LazyGridState) {
    LaunchedEffect(gridState) {
        trackPosition(false) { gridState.firstVisibleItemIndex to gridState.firstVisibleItemScrollOffset }
    }
    // The grid variant never sets the top-only mode, so it only needs to reset the hidden flag.
    DisposableEffect(gridState) { onDispose { HeaderVisibility.hidden = false } }
}
