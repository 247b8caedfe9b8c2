/*
 * Bundles the full argument list of a homeHeaderContent call into one object that Compose can
 * invoke with a Composer and a change mask. Each invocation repeats the call with the stored
 * arguments unchanged.
 */
package com.telvitor.app.ui.home.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

class HomeHeaderRestartLambda(
    val onTabChange: (HomeNavTab) -> Unit,
    val onSearchClick: () -> Unit,
    val onProfileClick: () -> Unit,
    val modifier: Modifier,
    val tab: HomeNavTab,
    val focusRequester: FocusRequester,
    val secondFocusRequester: FocusRequester,
    val title: String,
    val size: Float,
    val selected: Boolean,
    val focused: Boolean,
    val index: Int,
    val count: Int,
    val flags: Int,
) : Function2<Composer, Int, Unit> {

    /**
     * Only composer and changed come from the caller. Every other argument is the value captured
     * at construction, in the same order homeHeaderContent declares them.
     */
    override fun invoke(composer: Composer, changed: Int) {
        homeHeaderContent(
            onTabChange, onSearchClick, onProfileClick, modifier, tab, focusRequester, secondFocusRequester, title,
            size, selected, focused, index, count, flags, composer, changed
        )
    }
}
