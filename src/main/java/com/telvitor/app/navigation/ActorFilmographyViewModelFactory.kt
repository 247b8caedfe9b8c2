/*
 * Builds an ActorFilmographyViewModel for one person from its id, name and profile path, plus the
 * app's TMDB repository and a catalog repository taken for the current session.
 */
package com.telvitor.app.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.telvitor.app.TelvitorApp
import com.telvitor.app.ui.person.ActorFilmographyViewModel

class ActorFilmographyViewModelFactory(
    private val personId: Int,
    private val personName: String,
    private val personProfilePath: String?,
    private val app: TelvitorApp,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <VM : ViewModel> create(modelClass: Class<VM>): VM {
        return ActorFilmographyViewModel(
            personId = personId,
            initialName = personName,
            initialProfilePath = personProfilePath,
            tmdbRepository = app.tmdbRepository,
            catalogRepository = app.catalogRepositoryForCurrentSession(),
        ) as VM
    }
}
