/*
 * Draws the results row at a given index as a MomentCardRow. It marks whether that card is the
 * lead and binds the play and more-info callbacks to the card.
 */
package com.telvitor.app.ui.moment

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

private class ResultsItemContent(
    private val items: List<MomentCard>,
    private val results: MomentUiState.Results,
    private val firstFocus: FocusRequester,
    private val onPlay: (MomentCard) -> Unit,
    private val onMoreInfo: (MomentCard) -> Unit,
) : Function2<LazyItemScope, Int, Unit> {
        @Composable
        override fun invoke(scope: LazyItemScope, index: Int) {
            val card = items[index]
            // A card is the lead when its pick key matches the first card of results, so first()
            // throws if that list is empty. Keying remember on the callback and the card keeps
            // each bound lambda stable across recompositions.
            MomentCardRow(
                card = card,
                isLead = card.pick.key == results.result.cards.first().pick.key,
                firstFocus = firstFocus,
                onPlay = remember(onPlay, card) { { onPlay(card) } },
                onMoreInfo = remember(onMoreInfo, card) { { onMoreInfo(card) } },
            )
        }
    }
