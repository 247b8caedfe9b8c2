/*
 * Loads the panel's moment config once in the background and publishes the values that pass
 * validation. The enabled toggle goes out through a StateFlow, and the other values through
 * volatile properties that can be read without suspending. refreshOnce must be called to start the
 * load. Until it finishes, or if the request, result or status fails, every value keeps its
 * default. Each field is applied on its own, so an invalid weight set does not block the toggles
 * or the TTL.
 */
package com.telvitor.app.ui.moment

import com.telvitor.app.data.panel.PanelRepository
import com.telvitor.app.data.panel.PanelResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlin.jvm.Volatile

/**
 * Lê o moment config do painel (best-effort) e expõe os pesos da
 * fórmula + toggles via StateFlow + getters não-suspend, para leitura
 * síncrona do config.
 *
 * Os defaults valem enquanto não houver config. Falha de rede mantém os defaults.
 */
class MomentConfigStore(
    private val panel: PanelRepository,
    private val scope: CoroutineScope,
) {
    /**
     * Defaults to true, so observers see the feature as on until the config says otherwise.
     */
    private val _enabled = MutableStateFlow(true)
    val enabled: StateFlow<Boolean> = _enabled.asStateFlow()

    @Volatile var homePersonalized: Boolean = true
        private set
    @Volatile var searchPersonalized: Boolean = true
        private set
    @Volatile var weights: MomentWeights = MomentWeights()
        private set
    /**
     * 600_000 ms is ten minutes, and it is replaced only by an accepted cacheTtlSeconds.
     */
    @Volatile var cacheTtlMs: Long = 600_000L
        private set
    @Volatile var retentionDays: Int = 180
        private set

    private var started = false

    /**
     * Only the first call launches a request, and later calls return at once even if the first
     * load failed, so there is no retry.
     */
    fun refreshOnce() {
        if (started) return
        started = true
        scope.launch {
            // Best-effort: falha mantém defaults.
            val resp = runCatching { panel.getMomentConfig() }.getOrNull()
                ?: return@launch
            if (resp !is PanelResult.Success) return@launch
            val data = resp.data
            if (data.status != "ok") return@launch

            // Toggles booleanos: aceita ausência (mantém default).
            data.enabled?.let { _enabled.value = it }
            data.homePersonalized?.let { homePersonalized = it }
            data.searchPersonalized?.let { searchPersonalized = it }

            // Pesos: tudo ou nada — se algum vier ausente ou fora de [0, 1],
            // ou se a soma não for positiva, mantém os pesos atuais.
            val w = data.weights
            // For example, weights of 0.4, 0.3, 0.2, 0.1 and 0.0 pass, while any null or a value
            // such as 1.2 leaves the previous MomentWeights untouched.
            if (w != null && listOf(w.moment, w.profile, w.similarity, w.popularity, w.discovery)
                    .all { it != null && it in 0.0..1.0 }
            ) {
                val total = listOf(w.moment!!, w.profile!!, w.similarity!!, w.popularity!!, w.discovery!!).sum()
                // Five weights that are all in range can still sum to 0.0 when every one is zero,
                // and that set is rejected.
                if (total > 0.0) {
                    weights = MomentWeights(
                        moment = w.moment!!,
                        profile = w.profile!!,
                        similarity = w.similarity!!,
                        popularity = w.popularity!!,
                        discovery = w.discovery!!,
                    )
                }
            }

            // TTL do cache em segundos, aceito entre 1 minuto e 1 dia.
            data.cacheTtlSeconds?.takeIf { it in 60..86400 }?.let { cacheTtlMs = it * 1000L }
            // Retenção de eventos em dias, aceita entre 7 e 730.
            data.eventRetentionDays?.takeIf { it in 7..730 }?.let { retentionDays = it }
        }
    }
}
