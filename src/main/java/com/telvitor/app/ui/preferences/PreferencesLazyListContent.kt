/*
 * Packages the preferences screen's inputs into a function object that can be passed wherever a
 * LazyListScope builder lambda is expected.
 */
package com.telvitor.app.ui.preferences

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester

internal class PreferencesLazyListContent(
    private val state: State<PreferencesUiState>,
    private val viewModel: PreferencesViewModel,
    private val firstFocus: FocusRequester,
    private val onEditTaste: () -> Unit,
    private val pending: MutableState<PendingAction?>,
) : (LazyListScope) -> Unit {
    /**
     * Each invocation forwards every held value unchanged to preferencesListContent, adding only
     * the receiving scope.
     */
    override fun invoke(scope: LazyListScope) = preferencesListContent(state = state, viewModel = viewModel, firstFocus = firstFocus, onEditTaste = onEditTaste, pending = pending, scope = scope)
}
