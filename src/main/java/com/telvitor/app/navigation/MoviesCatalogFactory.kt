/*
 * Builds the movies catalog ViewModel from the current session's repositories and the starting
 * category, and decides when it is created whether a kids filter applies.
 */
package com.telvitor.app.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.telvitor.app.TelvitorApp
import com.telvitor.app.ui.moment.KidsPolicy
import com.telvitor.app.ui.movies.MoviesCatalogViewModel

/** Cria o catálogo de filmes; perfis infantis recebem a política kids do perfil atual (ou uma política vazia). */
class MoviesCatalogFactory(
    private val app: TelvitorApp,
    private val initialCategoryId: String?,
    private val initialCategoryName: String?
) : ViewModelProvider.Factory {
    /**
     * This factory always returns a MoviesCatalogViewModel, whatever modelClass asks for, so it
     * must only be used for that type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        MoviesCatalogViewModel(
            catalogRepository = app.catalogRepositoryForCurrentSession(),
            indexRepository = app.catalogIndexRepositoryForCurrentSession(),
            selectedCategoryId = initialCategoryId,
            selectedCategoryName = initialCategoryName,
            kidsPolicyProvider = if (app.currentProfile.kids) suspend {
                // The lambda exists only for kids profiles. Each time the ViewModel invokes it,
                // the lambda looks the policy up again.
                app.kidsPolicyForCurrentProfile() ?: KidsPolicy(emptySet(), emptySet())
            } else null
        ) as T
}
