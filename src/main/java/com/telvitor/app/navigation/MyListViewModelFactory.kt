/*
 * Factory that always builds a MyListViewModel from the app's repositories, whatever modelClass is
 * requested, and casts it to T.
 */
package com.telvitor.app.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.telvitor.app.TelvitorApp
import com.telvitor.app.ui.mylist.MyListViewModel

internal class MyListViewModelFactory(private val app: TelvitorApp) : ViewModelProvider.Factory {
    /**
     * The onClearRemoteProgress lambda defers progressSync.clearRemote until the view model invokes it.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        MyListViewModel(
            app.playbackProgressRepository,
            app.favoriteRepository,
            app.watchHistoryRepository,
            app.ratingRepository,
            onClearRemoteProgress = { app.progressSync.clearRemote() },
        ) as T
}
