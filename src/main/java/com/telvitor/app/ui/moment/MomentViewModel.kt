/*
 * Drives the mood-and-duration recommendation screen through one StateFlow of MomentUiState. The
 * selection calls only edit the Choosing state. find starts a search, refresh asks for more
 * options with the same filters, and change goes back to Choosing. Every search goes through run,
 * which keeps at most one request coroutine alive. It records the key of every card shown so later
 * requests for the same pair can exclude them. Telemetry is optional and only receives events.
 */
package com.telvitor.app.ui.moment

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Estado do fluxo "O quê?" (um estado de tela por vez, sem navegação). Recomenda pela [service].
 */
class MomentViewModel(
    private val service: MomentRecommendationService?,
    private val telemetry: MomentTelemetry? = null,
) : ViewModel() {

    /**
     * Reset to 0 for each new mood/duration pair, raised by one on every refresh, and sent with
     * each request.
     */
    private var seed: Long = 0
    /**
     * Holds the keys of the cards already shown for the current pair, in insertion order, and is
     * cleared when the pair changes.
     */
    private val shown = LinkedHashSet<String>()
    /**
     * Holds the "mood|duration" key of the last find, which is compared there to detect a change
     * of pair.
     */
    private var lastKey = ""
    /**
     * Holds the request in flight, which is cancelled when a new one starts or when change is
     * called.
     */
    private var job: Job? = null

    private val _state = MutableStateFlow<MomentUiState>(
        MomentUiState.Choosing(MomentMood.SUSPENSE, MomentDuration.ANY),
    )
    val state: StateFlow<MomentUiState> = _state.asStateFlow()

    init {
        telemetry?.startSession()
        telemetry?.emit("moment_opened")
    }

    fun selectMood(mood: MomentMood) {
        // Does nothing outside Choosing, so taps during loading or on the results screen cannot
        // alter the filters.
        val cur = _state.value as? MomentUiState.Choosing ?: return
        _state.value = cur.copy(mood = mood)
    }

    fun selectDuration(duration: MomentDuration) {
        val cur = _state.value as? MomentUiState.Choosing ?: return
        _state.value = cur.copy(duration = duration)
    }

    /** Busca inicial para a combinação escolhida. */
    fun find() {
        // Also serves as the retry from Error, while Loading and Results are ignored so that a
        // second tap does not start another search.
        val (mood, duration) = when (val s = _state.value) {
            is MomentUiState.Choosing -> s.mood to s.duration
            is MomentUiState.Error -> s.mood to s.duration
            else -> return
        }
        // For example, picking the same pair again after change keeps shown and seed, so the new
        // search excludes titles already seen, while a different pair resets both.
        val key = "${mood.id}|${duration.id}"
        if (key != lastKey) {
            shown.clear()
            seed = 0
            lastKey = key
        }
        telemetry?.setSelection(mood, duration)
        telemetry?.emit("moment_selected")
        run(mood, duration, refreshing = false)
    }

    /** Outras opções do MESMO humor e tempo (nunca muda os filtros). */
    fun refresh() {
        val s = _state.value as? MomentUiState.Results ?: return
        // Ignores repeated taps while a refresh is still running.
        if (s.refreshing) return
        seed += 1
        telemetry?.emit("moment_refreshed")
        // Stays in Results with refreshing set instead of switching to Loading, so the current
        // cards remain visible.
        _state.value = s.copy(refreshing = true)
        run(s.mood, s.duration, refreshing = true)
    }

    /** Volta aos botões para um novo humor ou tempo. */
    fun change() {
        job?.cancel()
        val (mood, duration) = when (val s = _state.value) {
            is MomentUiState.Results -> s.mood to s.duration
            is MomentUiState.Error -> s.mood to s.duration
            is MomentUiState.Loading -> s.mood to s.duration
            is MomentUiState.Choosing -> return
        }
        _state.value = MomentUiState.Choosing(mood, duration)
    }

    private fun run(mood: MomentMood, duration: MomentDuration, refreshing: Boolean) {
        // Without a service, every search and retry ends in Error.
        val svc = service ?: run {
            _state.value = MomentUiState.Error(mood, duration)
            return
        }
        job?.cancel()
        // A refresh keeps its Results state, and only a first search or retry shows Loading.
        if (!refreshing) _state.value = MomentUiState.Loading(mood, duration)
        // Envia humor/tempo, os títulos já mostrados e o seed atual.
        job = viewModelScope.launch {
            try {
                val started = System.currentTimeMillis()
                // exclude is a copy of shown taken at this point, and the page size is fixed at
                // 12.
                val result = svc.recommend(
                    MomentRequest(
                        mood = mood,
                        duration = duration,
                        limit = 12,
                        alreadyShown = shown.toSet(),
                        seed = seed,
                    ),
                )
                // An empty page counts as a failure, and on a refresh it replaces the visible
                // results with Error.
                if (result.cards.isEmpty()) {
                    telemetry?.emit(
                        "moment_failed",
                        elapsedMs = System.currentTimeMillis() - started,
                        fallback = result.fallback,
                    )
                    _state.value = MomentUiState.Error(mood, duration)
                    return@launch
                }
                // Records each returned key so the next refresh or retry of the same pair excludes
                // it.
                result.cards.forEach { shown.add(it.pick.key) }
                telemetry?.setSelection(mood, duration)
                telemetry?.newRecommendation()
                telemetry?.emit(
                    "moment_recommendations_viewed",
                    itemCount = result.cards.size,
                    elapsedMs = result.elapsedMs,
                    fallback = result.fallback,
                )
                _state.value = MomentUiState.Results(mood, duration, result, refreshing = false)
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                telemetry?.emit("moment_failed")
                _state.value = MomentUiState.Error(mood, duration)
            }
        }
    }

    fun onCardClicked(card: MomentCard, action: String) {
        val s = _state.value as? MomentUiState.Results ?: return
        // Finds the clicked card's position in the current results, or null when it is not among
        // them.
        val index = s.result.cards.indexOfFirst { it.pick.key == card.pick.key }.takeIf { it >= 0 }
        // Sends movie or series, the candidate id, that position and the action given by the
        // caller.
        telemetry?.emit(
            "moment_recommendation_clicked",
            if (card.candidate.type == MomentContentType.MOVIE) "movie" else "series",
            card.candidate.id,
            index,
            action,
        )
    }
}
