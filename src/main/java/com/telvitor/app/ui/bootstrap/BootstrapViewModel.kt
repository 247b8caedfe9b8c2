/*
 * Runs the app's startup as a sequence of phases published through a StateFlow: session check,
 * repository lookup, catalog indexing, category loading, then READY or ERROR. Construction starts
 * the sequence at once, and retry reauthenticates and reruns it from the beginning. When movie and
 * series counts are both already nonzero, the blocking indexing step is skipped. Otherwise both
 * catalogs are indexed in parallel under one time limit before the home is prepared. Every failure
 * path ends in fail, which sets ERROR with a user-facing message. secondaryLineFor maps each
 * phase to the secondary caption shown while loading.
 */
package com.telvitor.app.ui.bootstrap

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telvitor.app.data.catalog.CatalogResult
import com.telvitor.app.data.repository.CatalogFilter
import com.telvitor.app.data.repository.CatalogIndexRepository
import com.telvitor.app.data.repository.CatalogRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The providers are called again on every run of execute, so a retry picks up repositories that
 * exist only after reauthentication.
 */
class BootstrapViewModel(
    private val hasStoredSession: () -> Boolean,
    private val catalogRepositoryProvider: () -> CatalogRepository?,
    private val catalogIndexRepositoryProvider: () -> CatalogIndexRepository?,
    private val reauthenticate: suspend () -> Unit = {},
) : ViewModel() {

    private val _uiState = MutableStateFlow(BootstrapUiState())
    val uiState: StateFlow<BootstrapUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch { execute() }
    }

    fun retry() {
        viewModelScope.launch {
            // CHECKING_SESSION is set before reauthenticate suspends, so the screen leaves ERROR
            // while reauthentication is still running.
            _uiState.value = BootstrapUiState(phase = BootstrapPhase.CHECKING_SESSION)
            reauthenticate()
            execute()
        }
    }

    private suspend fun execute() {
        _uiState.value = BootstrapUiState(phase = BootstrapPhase.CHECKING_SESSION)
        if (!hasStoredSession()) {
            fail("Sessão não encontrada.")
            return
        }

        _uiState.value = BootstrapUiState(phase = BootstrapPhase.LOADING_CONFIG)
        val catalogRepository = catalogRepositoryProvider()
        val indexRepository = catalogIndexRepositoryProvider()
        if (catalogRepository == null || indexRepository == null) {
            fail("Não foi possível carregar a configuração da sessão.")
            return
        }

        _uiState.value = BootstrapUiState(phase = BootstrapPhase.INDEXING_CATALOG)
        val hasMovies = indexRepository.countMovies(CatalogFilter()) > 0
        // The series count is queried only when movies exist, because either count being zero
        // sends the run down the full indexing path.
        val hasSeries = hasMovies && indexRepository.countSeries(CatalogFilter()) > 0

        // An existing local index lets the home open right away while it refreshes in the background.
        if (hasMovies && hasSeries) {
            indexRepository.refreshIndexInBackground()
            _uiState.value = BootstrapUiState(phase = BootstrapPhase.PREPARING_HOME)
            loadCategoriesBounded(catalogRepository)
            _uiState.value = BootstrapUiState(phase = BootstrapPhase.READY)
            return
        }

        // Movies and series are indexed concurrently. If 45 000 ms pass, both jobs are cancelled
        // and outcome is null. An exception in one job cancels the other through coroutineScope.
        val outcome = withTimeoutOrNull(FIRST_LOAD_TIMEOUT_MS) {
            coroutineScope {
                val movies = async {
                    ensureIndexed(
                        ensure = { indexRepository.ensureMoviesIndexed(CatalogIndexRepository.ALL_CATEGORY_ID) },
                        hasItems = { indexRepository.countMovies(CatalogFilter()) > 0 },
                    )
                }
                val series = async {
                    ensureIndexed(
                        ensure = { indexRepository.ensureSeriesIndexed(CatalogIndexRepository.ALL_CATEGORY_ID) },
                        hasItems = { indexRepository.countSeries(CatalogFilter()) > 0 },
                    )
                }
                movies.await() to series.await()
            }
        }

        if (outcome == null) {
            fail("O servidor de filmes não respondeu a tempo. Verifique a internet e tente de novo em instantes.")
            return
        }
        // Movies are checked before series, so when both fail only the movie error is shown.
        val (movie, serie) = outcome
        if (!movie.ok) {
            fail(movie.errorMessage ?: "Não foi possível preparar o catálogo de filmes.")
            return
        }
        if (!serie.ok) {
            fail(serie.errorMessage ?: "Não foi possível preparar o catálogo de séries.")
            return
        }

        // On this path the background refresh starts only after both first-time indexing jobs
        // report ok.
        indexRepository.refreshIndexInBackground()
        _uiState.value = BootstrapUiState(phase = BootstrapPhase.PREPARING_HOME)
        loadCategoriesBounded(catalogRepository)
        _uiState.value = BootstrapUiState(phase = BootstrapPhase.READY)
    }

    // Category loading is best effort. After 8 000 ms it is dropped silently and the caller still
    // moves to READY. Series categories load only after movie categories have finished.
    private suspend fun loadCategoriesBounded(repository: CatalogRepository) {
        withTimeoutOrNull(CATEGORIES_TIMEOUT_MS) {
            repository.loadCategories()
            repository.loadSeriesCategories()
        }
    }

    private fun fail(message: String) {
        _uiState.value = BootstrapUiState(phase = BootstrapPhase.ERROR, errorMessage = message)
    }

    // errorMessage is filled only when ok is false, and it may still be null if the error carried
    // no message.
    data class IndexOutcome(val ok: Boolean, val errorMessage: String? = null)

    // Reports ok when ensure succeeds. On an error it checks hasItems, so a run that fails while
    // earlier indexed items remain counts as ok and lets startup continue.
    private suspend fun ensureIndexed(
        ensure: suspend () -> CatalogResult<Unit>,
        hasItems: suspend () -> Boolean,
    ): IndexOutcome {
        val result = ensure()
        if (result is CatalogResult.Success) {
            return IndexOutcome(ok = true)
        }
        /**
         * Any result that is not Success is handled as CatalogResult.Error, and its message
         * becomes the outcome's errorMessage.
         */
        val error = result as CatalogResult.Error
        // A failed indexing run is still fine if previously indexed items are available.
        return if (hasItems()) {
            IndexOutcome(ok = true)
        } else {
            IndexOutcome(ok = false, errorMessage = error.message)
        }
    }

    private companion object {
        const val FIRST_LOAD_TIMEOUT_MS = 45_000L
        const val CATEGORIES_TIMEOUT_MS = 8_000L
    }
}

fun secondaryLineFor(phase: BootstrapPhase): String? = when (phase) {
    BootstrapPhase.CHECKING_SESSION,
    BootstrapPhase.LOADING_CONFIG -> "Organizando seu cinema..."
    BootstrapPhase.INDEXING_CATALOG -> "Preparando filmes e séries..."
    BootstrapPhase.PREPARING_HOME -> "Quase pronto..."
    // Terminal phases yield null, so no caption applies to them.
    BootstrapPhase.READY,
    BootstrapPhase.ERROR -> null
}
