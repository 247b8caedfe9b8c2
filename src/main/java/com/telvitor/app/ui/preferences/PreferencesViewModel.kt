/*
 * Backs the "Suas preferências" screen, mirroring PersonalizationPrefs and local repository totals
 * into one PreferencesUiState flow. The constructor seeds the state from prefs, and load() then
 * fills in the strongest taste families and the counts. Toggles write to prefs first and then
 * update the state with a feedback message. Destructive actions go through runAction, which sets
 * busy, runs the local and server clears, shows the message and calls load() again so the counters
 * refresh.
 */
package com.telvitor.app.ui.preferences

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telvitor.app.data.panel.PanelRepository
import com.telvitor.app.data.repository.FavoriteRepository
import com.telvitor.app.data.repository.PlaybackProgressRepository
import com.telvitor.app.data.repository.RatingRepository
import com.telvitor.app.data.repository.WatchHistoryRepository
import com.telvitor.app.ui.moment.OnboardingOptions
import com.telvitor.app.ui.moment.PersonalizationPrefs
import com.telvitor.app.ui.moment.TasteLoader
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * ViewModel do painel "Suas preferências".
 *
 * Lê os campos de [PersonalizationPrefs] no [load], junta as famílias de gosto mais
 * fortes e os totais (avaliações/favoritos/histórico) e expõe as ações do painel.
 * As ações destrutivas apagam no celular e no servidor (via [forgetOnServer]).
 *
 * @param clearRemoteProgress usado ao desligar a sincronização e no "Apagar tudo"
 *   para zerar o progresso na nuvem.
 * @param profileId perfil ativo enviado ao servidor ao esquecer os dados.
 */
class PreferencesViewModel(
    private val prefs: PersonalizationPrefs,
    private val tasteLoader: TasteLoader,
    private val ratingRepo: RatingRepository,
    private val favoriteRepo: FavoriteRepository,
    private val historyRepo: WatchHistoryRepository,
    private val progressRepo: PlaybackProgressRepository,
    private val panelRepo: PanelRepository,
    private val deviceId: String,
    private val retentionDays: () -> Int,
    private val clearRemoteProgress: suspend () -> Unit = {},
    private val profileId: () -> String? = { null },
    private val profileLabel: String = "",
) : ViewModel() {

    // The toggles are already correct before load() runs, so the screen never shows a false
    // default for enabled, familyMode or syncProgress.
    private val _state = MutableStateFlow(
        // Estado inicial: reflete já a persistência; o resto vem no load().
        PreferencesUiState(
            enabled = prefs.enabled,
            retentionDays = retentionDays(),
            familyMode = prefs.familyMode,
            syncProgress = prefs.syncProgress,
            profileLabel = profileLabel,
            kidsProfile = prefs.isKidsProfile(),
        ),
    )
    val state: StateFlow<PreferencesUiState> = _state.asStateFlow()

    /** Carrega preferências, as famílias de gosto mais fortes e os totais. */
    fun load() {
        // Each call starts its own coroutine. The toggles and runAction all call this, so a screen
        // can trigger several loads in a row.
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true)
            val enabled = prefs.enabled
            // If the taste load throws, taste is null and the map is empty, so topFamilies becomes
            // an empty list instead of an error.
            val taste = runCatching { tasteLoader.load() }.getOrNull()
            // Até 5 famílias mais fortes, só as com afinidade de pelo menos 0.2.
            val top = (taste?.familyAffinity ?: emptyMap())
                .entries
                .sortedByDescending { it.value }
                .take(5)
                .filter { it.value >= 0.2 }
                .map { it.key.display to it.value.toFloat() }
            // Example: affinities {A: 0.9, B: 0.15, C: 0.4} sort to A, C, B, and the 0.2 floor
            // drops B, giving [A 0.9, C 0.4]. Each count comes from the first emission of its
            // flow, so it is a snapshot and not a live value.
            // The counts are read before the copy, so a message or busy flag set meanwhile stays.
            val ratings = ratingRepo.observeAll().first().size
            val favorites = favoriteRepo.observeFavorites().first().size
            val watched = historyRepo.observeHistory().first().size
            _state.value = _state.value.copy(
                loading = false,
                enabled = enabled,
                topGenres = if (enabled) top else emptyList(),
                ratings = ratings,
                favorites = favorites,
                watched = watched,
                retentionDays = retentionDays(),
                familyMode = prefs.familyMode,
                syncProgress = prefs.syncProgress,
                declared = OnboardingOptions.labelsFor(prefs.declaredFamilies),
            )
        }
    }

    // homePlanJson is cleared so the cached home plan is not reused under the new setting. load()
    // then recomputes topFamilies, which stays empty while personalization is off.
    fun setEnabled(on: Boolean) {
        prefs.enabled = on
        prefs.homePlanJson = null
        _state.value = _state.value.copy(
            enabled = on,
            message = if (on) "Personalização ligada."
            else "Personalização desligada. O Telvitor parou de aprender e de enviar eventos.",
        )
        load()
    }

    // On a kids profile this returns without changing prefs or showing a message.
    fun setFamilyMode(on: Boolean) {
        if (prefs.isKidsProfile()) return // perfil kids: bloqueado por desenho
        prefs.familyMode = on
        prefs.homePlanJson = null
        _state.value = _state.value.copy(
            familyMode = on,
            message = if (on) "Modo família ligado: as recomendações só mostram conteúdo familiar."
            else "Modo família desligado.",
        )
    }

    // The message appears at once. The remote clear runs afterwards in the background, and any
    // failure is swallowed.
    fun setSyncProgress(on: Boolean) {
        prefs.syncProgress = on
        _state.value = _state.value.copy(
            syncProgress = on,
            message = if (on) "Sincronização ligada."
            else "Sincronização desligada. A cópia na nuvem foi apagada.",
        )
        if (!on) {
            viewModelScope.launch { runCatching { clearRemoteProgress() } }
        }
    }

    /** Zera recomendações no celular e no servidor. */
    fun resetRecommendations() {
        // Only ratings are cleared here, so favorites, history and progress survive. resetAtMs
        // records the moment the learning restarts.
        runAction("Recomendações redefinidas. O Telvitor vai aprender de novo a partir de agora.") {
            ratingRepo.clearAll()
            prefs.resetAtMs = System.currentTimeMillis()
            prefs.declaredFamilies = emptySet()
            prefs.declaredAtMs = 0L
            prefs.homePlanJson = null
            forgetOnServer()
        }
    }

    /** Apaga TODOS os dados de uso no celular + no servidor (inclui progresso sincronizado). */
    fun eraseAll() {
        // Local stores are cleared first. clearRemoteProgress has its own runCatching so that a
        // cloud failure does not skip the forget request that follows.
        runAction("Seus dados de uso foram apagados.") {
            progressRepo.clearAll()
            favoriteRepo.clearAll()
            historyRepo.clearAll()
            ratingRepo.clearAll()
            prefs.resetAtMs = System.currentTimeMillis()
            prefs.declaredFamilies = emptySet()
            prefs.declaredAtMs = 0L
            prefs.homePlanJson = null
            runCatching { clearRemoteProgress() }
            forgetOnServer(true)
        }
    }

    /** Limpa a mensagem de feedback. */
    fun dismissMessage() {
        _state.value = _state.value.copy(message = null)
    }

    /** Pede ao servidor para esquecer os dados do aparelho; falhas são ignoradas. */
    private suspend fun forgetOnServer(everything: Boolean = false) {
        // everything is true only when called from eraseAll. resetRecommendations sends false.
        runCatching { panelRepo.forgetMomentData(deviceId, everything, profileId()) }
    }

    /**
     * Roda uma ação destrutiva guardada contra toque duplo:
     * `busy` desabilita os botões enquanto apaga, e o guarda evita reentrada.
     */
    private fun runAction(done: String, block: suspend () -> Unit) {
        // viewModelScope runs on the main dispatcher immediately, so busy is set before launch
        // returns. A second tap then sees busy and exits.
        if (_state.value.busy) return
        viewModelScope.launch {
            _state.value = _state.value.copy(busy = true)
            // runCatching: uma falha NÃO pode cancelar o viewModelScope
            // nem travar `busy` em true.
            runCatching { block() }
            // This runs whether or not the block threw, so busy always returns to false.
            _state.value = _state.value.copy(busy = false, message = done)
            load() // recarrega os contadores (agora zerados)
        }
    }
}
