/*
 * Renders one cast row item: looks up its member by index and gives CastCard a remembered click
 * action.
 */
package com.telvitor.app.ui.movies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/** Cast row item at [index]: a [CastCard] whose click reports its member to [onCastClick]. */
@Composable
fun LazyItemScope.CastRowItemContent(
    items: List<CastMemberUi>,
    index: Int,
    onCastClick: (CastMemberUi) -> Unit,
) {
    // An index outside items throws IndexOutOfBoundsException, so callers must pass a valid
    // position.
    val member = items[index]
    // The click action is kept until the callback or the member changes.
    val onClick = remember(onCastClick, member) { CastCardClickAction(onCastClick, member) }
    CastCard(member, onClick)
}
