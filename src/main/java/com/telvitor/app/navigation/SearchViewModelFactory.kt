/*
 * Creates a ViewModelProvider.Factory that always builds a SearchViewModel, whatever class is
 * requested. The index repository, optional personalization and optional kids policy are all read
 * from the app's current session and profile when create runs, not when the factory is made.
 * Personalization is built only when the session has a catalog repository. A kids policy supplier
 * is attached only for kids profiles.
 */
package com.telvitor.app.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.telvitor.app.TelvitorApp
import com.telvitor.app.ui.moment.KidsPolicy
import com.telvitor.app.ui.moment.TasteLoader
import com.telvitor.app.ui.search.SearchPersonalization
import com.telvitor.app.ui.search.SearchViewModel

internal fun SearchViewModelFactory(app: TelvitorApp): ViewModelProvider.Factory =
    object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Both repositories are looked up per create call, so a factory reused after a session
            // change picks up the new session's data.
            val indexRepository = app.catalogIndexRepositoryForCurrentSession()
            val catalogRepository = app.catalogRepositoryForCurrentSession()
            // Personalization is only available when a catalog repository exists for the session.
            val personalization =
                catalogRepository?.let { repo ->
                    val loader =
                        TasteLoader(
                            catalog = repo,
                            progressRepo = app.playbackProgressRepository,
                            historyRepo = app.watchHistoryRepository,
                            favoriteRepo = app.favoriteRepository,
                            ratingRepo = app.ratingRepository,
                            prefs = app.personalizationPrefs,
                        )
                    // Genre names resolve through the session repository by category id.
                    // personalizedEnabled reads momentConfig on each call, so toggling the setting
                    // applies without rebuilding the view model.
                    SearchPersonalization(
                        taste = { loader.load() },
                        categoryNameFor = { id -> repo.categoryNameFor(id) },
                        seriesCategoryNameFor = { id -> repo.seriesCategoryNameFor(id) },
                        enabled = { app.momentConfig.searchPersonalized },
                    )
                }
            // Kids profiles resolve their policy on demand, falling back to an
            // empty policy when none is available.
            val kidsPolicy: (suspend () -> KidsPolicy)? =
                if (app.currentProfile.kids) {
                    // The suspend lambda defers the policy lookup until the view model invokes it,
                    // and each invocation queries again.
                    suspend {
                        app.kidsPolicyForCurrentProfile()
                            ?: KidsPolicy(emptySet(), emptySet())
                    }
                } else {
                    // Non-kids profiles pass null, which signals that no kids filtering applies.
                    null
                }
            // The cast is unchecked because a SearchViewModel is returned regardless of
            // modelClass.
            return SearchViewModel(
                indexRepository = indexRepository,
                personalization = personalization,
                kidsPolicyProvider = kidsPolicy,
            ) as T
        }
    }
