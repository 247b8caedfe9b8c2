package com.telvitor.app.ui.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

/**
 * Foco + scroll da sidebar de categorias.
 */
class CategorySidebarFocus(
    val modifier: Modifier,
    val listState: LazyListState,
    val selectedRequester: FocusRequester,
)
