/*
 * Holds the account screen's state in one StateFlow, seeded from the stored session. Three
 * independent flows change it. Code redemption moves through RenovarPhase values while calling
 * AuthRepository. The update check asks PanelRepository for the app config and publishes either a
 * download URL or a message. The expiry refresh re-reads the session and compares dates. Every
 * write replaces the whole value with copy, so one flow's flags survive another's updates. The
 * exception is buildStateFromSession, which sets only six fields and leaves the rest at their
 * constructor defaults.
 */
package com.telvitor.app.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telvitor.app.data.panel.PanelRepository
import com.telvitor.app.data.panel.PanelResult
import com.telvitor.app.data.repository.AuthRepository
import com.telvitor.app.data.repository.RecargaOutcome
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** ViewModel do "Sua conta": infos do plano + resgate de código + dados do aparelho. */
class ProfileViewModel(
    private val authRepository: AuthRepository,
    // Usado só em verificarAtualizacao() pra consultar a configuração do app no painel.
    private val panelRepository: PanelRepository = PanelRepository(),
) : ViewModel() {

    /**
     * Built synchronously at construction, so the screen shows session data before any coroutine
     * runs.
     */
    private val _uiState = MutableStateFlow(buildStateFromSession())
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()

    /**
     * With no session, username and plan fields come out empty and diasRestantes is null, while
     * deviceId is still read from the repository; callers reapply any dialog or message fields
     * they want to keep with copy.
     */
    private fun buildStateFromSession(): ProfileUiState {
        val session = authRepository.currentSession()
        val info = buildPlanoInfo(session)
        return ProfileUiState(
            username = session?.username.orEmpty(),
            deviceMac = authRepository.deviceId,
            planoLabel = info.label,
            dataValidadeDisplay = info.dataValidadeDisplay,
            diasRestantes = info.diasRestantes,
            expirado = info.expirado,
        )
    }

    /**
     * Clears any earlier error so a reopened form starts without a stale message.
     */
    fun abrirRenovar() {
        _uiState.value = _uiState.value.copy(renovarPhase = RenovarPhase.FORM, renovarError = null)
    }

    fun cancelarRenovar() {
        _uiState.value = _uiState.value.copy(renovarPhase = RenovarPhase.HIDDEN, renovarError = null)
    }

    fun confirmarCodigo(codigo: String) {
        // Trimmed before checking, so " 0123456789 " passes as ten digits while "01234-5678" fails
        // on length and the dash.
        val codigoLimpo = codigo.trim()
        // Validação leve no cliente: exatamente 10 dígitos.
        if (codigoLimpo.length != 10 || codigoLimpo.any { !it.isDigit() }) {
            // The phase is left unchanged, so the form stays as it was with the message and no
            // request is made.
            _uiState.value = _uiState.value.copy(
                renovarError = "Informe o código de 10 dígitos que você recebeu.",
            )
            return
        }

        // LOADING is published before the coroutine starts, so observers see it before the request
        // goes out.
        _uiState.value = _uiState.value.copy(renovarPhase = RenovarPhase.LOADING, renovarError = null)
        viewModelScope.launch {
            // Credentials come from the stored session; with no session both are sent as empty
            // strings and the repository decides the outcome.
            val session = authRepository.currentSession()
            val username = session?.username.orEmpty()
            val password = session?.password.orEmpty()

            when (val outcome = authRepository.resgatarCodigo(codigoLimpo, username, password)) {
                is RecargaOutcome.Rejected -> {
                    // Both failure branches return to FORM with the outcome's message, so the user
                    // can correct the code and resubmit without reopening.
                    _uiState.value = _uiState.value.copy(
                        renovarPhase = RenovarPhase.FORM,
                        renovarError = outcome.message,
                    )
                    return@launch
                }
                is RecargaOutcome.NetworkError -> {
                    _uiState.value = _uiState.value.copy(
                        renovarPhase = RenovarPhase.FORM,
                        renovarError = outcome.message,
                    )
                    return@launch
                }
                is RecargaOutcome.Success -> Unit
            }

            // Sucesso: um novo login re-sincroniza a sessão armazenada antes de
            // reconstruir o estado da tela.
            val refreshed = authRepository.currentSession()
            // If no session remains, the login is skipped and the rebuilt state reflects no
            // session.
            if (refreshed != null) {
                authRepository.login(refreshed.username, refreshed.password)
            }
            // Rebuilding instead of copying drops renovarError and every other transient field,
            // then SUCCESS is laid on top.
            _uiState.value = buildStateFromSession().copy(renovarPhase = RenovarPhase.SUCCESS)
        }
    }

    fun verificarAtualizacao() {
        // Clears the previous message so an old result isn't shown while the new check runs.
        _uiState.value = _uiState.value.copy(checkingUpdate = true, updateMessage = null)
        viewModelScope.launch {
            val result = panelRepository.getAppConfig()
            when (result) {
                is PanelResult.Success -> {
                    val config = result.data
                    // Read into a local so the null check can smart-cast it; a higher version code
                    // with a null or blank URL still ends in the "already latest" message.
                    val url = config.apkDownloadUrl
                    // Há atualização quando o painel anuncia um versionCode maior que 176 com URL válida.
                    if (config.latestVersionCode > 176 && url != null && !url.isBlank()) {
                        _uiState.value = _uiState.value.copy(
                            checkingUpdate = false,
                            pendingDownloadUrl = config.apkDownloadUrl,
                        )
                    } else {
                        _uiState.value = _uiState.value.copy(
                            checkingUpdate = false,
                            updateMessage = "Esta versão já é mais recente",
                        )
                    }
                }
                is PanelResult.Error -> {
                    // Panel errors are shown as message text and no URL is published.
                    _uiState.value = _uiState.value.copy(
                        checkingUpdate = false,
                        updateMessage = result.message,
                    )
                }
            }
        }
    }

    /** Limpa a URL de atualização depois que a UI a consumiu, pra não baixar de novo
     *  se o composable recompuser. */
    fun downloadUrlConsumida() {
        // Only the URL is cleared; the other fields are kept.
        _uiState.value = _uiState.value.copy(pendingDownloadUrl = null)
    }

    /**
     * "Atualizar data": força uma releitura do vencimento no painel e informa se a
     * data mudou em relação à que estava salva na sessão.
     */
    fun atualizarData() {
        // Captured before the refresh so the result can be compared with the previous expiry.
        val sessionAntes = authRepository.currentSession()
        val vencimentoAntes = sessionAntes?.vencimento

        // The progress text replaces any earlier result message right away.
        _uiState.value = _uiState.value.copy(
            atualizandoData = true,
            dataAtualizadaMensagem = "Atualizando data de vencimento",
        )

        viewModelScope.launch {
            val resultado = authRepository.refrescarVencimentoDoPainel()

            // On failure the session isn't re-read, so the card keeps its previous values.
            if (!resultado) {
                _uiState.value = _uiState.value.copy(
                    atualizandoData = false,
                    dataAtualizadaMensagem = "Não foi possível atualizar agora. Tente novamente.",
                )
                return@launch
            }
            val sessionDepois = authRepository.currentSession()
            // Raw stored strings are compared; if there is no session both before and after, null
            // equals null and "Data já atualizada" is reported.
            val message = if (sessionDepois?.vencimento == vencimentoAntes) "Data já atualizada"
            else "Data atualizada!"
            // Rebuild do estado inteiro (não .copy só do flag) pra refletir a data e o
            // tipo recém-refrescados no card da tela.
            _uiState.value = buildStateFromSession().copy(
                atualizandoData = false,
                dataAtualizadaMensagem = message,
            )
        }
    }
}
