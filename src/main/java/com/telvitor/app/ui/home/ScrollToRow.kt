/*
 * Jumps the home list to a content row without animation.
 */
package com.telvitor.app.ui.home

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollToRow(uiState: HomeUiState, listState: LazyListState, rowIndex: Int) {
    // Índice da fileira na LazyColumn: dois itens fixos antes das fileiras, mais o bloco
    // "Continuar assistindo" quando existe.
    val state = uiState as HomeUiState.Content
    // For example, rowIndex 0 scrolls to item 3 when continue-watching entries exist, and to item
    // 2 when there are none.
    val continueOffset = if (state.continueWatching.isNotEmpty()) 1 else 0
    listState.scrollToItem(2 + continueOffset + rowIndex)
}
