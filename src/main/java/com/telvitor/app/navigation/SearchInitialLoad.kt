/*
 * Starts the search screen's initial load once when it enters composition.
 */
package com.telvitor.app.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.telvitor.app.ui.search.SearchViewModel

@Composable
internal fun SearchInitialLoad(searchViewModel: SearchViewModel) {
    // Keyed on the view model, so loadInitial reruns only if a different instance is passed.
    LaunchedEffect(searchViewModel) { searchViewModel.loadInitial() }
}
