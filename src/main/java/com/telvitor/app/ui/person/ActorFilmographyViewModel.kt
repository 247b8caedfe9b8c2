/*
 * Loads a person's details and combined credits from the TMDB repository, turns the credits into
 * sorted filmography items linked to local catalog ids where possible, and publishes the result
 * through a state flow. loadIfNeeded runs the load once, retry forces another, and selectTab only
 * acts on content already loaded.
 */
package com.telvitor.app.ui.person

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.telvitor.app.data.repository.CatalogRepository
import com.telvitor.app.data.repository.TmdbRepository
import com.telvitor.app.data.repository.normalizeTitleForMatch
import com.telvitor.app.data.tmdb.TmdbImageUrls

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ActorFilmographyViewModel(
    private val personId: Int,
    private val initialName: String,
    private val initialProfilePath: String?,
    private val tmdbRepository: TmdbRepository?,
    private val catalogRepository: CatalogRepository?
) : ViewModel() {

    private val _uiState = MutableStateFlow<ActorFilmographyUiState>(ActorFilmographyUiState.Loading)
    val uiState: StateFlow<ActorFilmographyUiState> = _uiState.asStateFlow()

    /**
     * Set before the first load starts, so later loadIfNeeded calls do nothing even if that load
     * failed; only retry reloads.
     */
    private var loaded = false

    fun loadIfNeeded() {
        if (loaded) return
        loaded = true
        load()
    }

    fun retry() {
        load()
    }

    /**
     * Ignored during Loading or Error, so a tab chosen before content arrives is dropped.
     */
    fun selectTab(tab: FilmographyTab) {
        val current = _uiState.value
        if (current is ActorFilmographyUiState.Content) {
            _uiState.value = current.copy(selectedTab = tab)
        }
    }

    private fun load() {
        val tmdb = tmdbRepository
        // A missing or disabled repository fails at once, without showing Loading or launching a
        // coroutine.
        if (tmdb == null || !tmdb.isEnabled()) {
            _uiState.value = ActorFilmographyUiState.Error("Filmografia indisponível no momento.")
            return
        }

        _uiState.value = ActorFilmographyUiState.Loading
        viewModelScope.launch {
            val person = tmdb.personDetails(personId)
            val credits = tmdb.combinedCredits(personId)
            // An empty credit list counts as failure even if person details loaded.
            if (credits.isEmpty()) {
                _uiState.value = ActorFilmographyUiState.Error("Não foi possível carregar a filmografia.")
                return@launch
            }

            // Index building and matching run on the Default dispatcher; each credit first tries a
            // catalog lookup by TMDB id, then its normalized title in the prebuilt index, and with
            // no catalog repository both yield null.
            val allItems = withContext(Dispatchers.Default) {
                val movieIndex = catalogRepository?.buildMovieTitleIndex().orEmpty()
                val seriesIndex = catalogRepository?.buildSeriesTitleIndex().orEmpty()
                sortFilmography(
                    buildFilmographyItems(
                        credits,
                        { tmdbId, title ->
                            catalogRepository?.localMovieIdForTmdbId(tmdbId)
                                ?: movieIndex[normalizeTitleForMatch(title)]
                        },
                        { tmdbId, name ->
                            catalogRepository?.localSeriesIdForTmdbId(tmdbId)
                                ?: seriesIndex[normalizeTitleForMatch(name)]
                        }
                    )
                )
            }

            // Missing or blank person fields fall back to the name and profile path passed in; a
            // retry resets the tab to ALL.
            _uiState.value = ActorFilmographyUiState.Content(
                personId = personId,
                name = person?.name?.takeIf { it.isNotBlank() } ?: initialName,
                profileImageUrl = TmdbImageUrls.personHeader(person?.profilePath ?: initialProfilePath),
                departmentLabel = personDepartmentLabel(
                    person?.knownForDepartment,
                    person?.gender
                ),
                allItems = allItems
            )
        }
    }
}
