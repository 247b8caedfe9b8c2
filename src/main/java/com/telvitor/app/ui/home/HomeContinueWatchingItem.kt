/*
 * Renders one continue-watching entry by looking up the PlaybackProgress at index and showing a
 * ContinueWatchingCard at the fixed home card width.
 */
package com.telvitor.app.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

import com.telvitor.app.domain.PlaybackProgress
import com.telvitor.app.ui.home.components.ContinueWatchingCard

/** Largura do card de "Continuar assistindo" (o padrão do ContinueWatchingCard). */
internal val HomeContinueWatchingCardWidth = 220.dp

@Composable
internal fun HomeContinueWatchingItem(
    items: List<PlaybackProgress>,
    onClick: (PlaybackProgress) -> Unit,
    index: Int,
) {
        val playbackProgress = items[index]
        // Keyed on onClick and the entry, so recomposition reuses the same click lambda until
        // either of them changes.
        val onCardClick = remember(onClick, playbackProgress) { { onClick(playbackProgress) } }
        ContinueWatchingCard(playbackProgress, onCardClick, width = HomeContinueWatchingCardWidth)
    }
