/*
 * Wraps the panel's login, free-trial, code-redemption, account-lookup and expiry-refresh calls,
 * running each on Dispatchers.IO and turning exceptions into outcome values the caller can show.
 * Every panel call sends the same lazily created deviceId. The saved session lives in
 * sessionStore, with a read-through cache (cachedSession plus sessionCacheLoaded) in front of it.
 * Every method that writes to the store afterwards marks the cache unloaded, so the next
 * currentSession call reads the new state. Login retries network errors within a time window,
 * while the trial call retries a fixed number of times. Below the class, the helpers that turn the
 * panel's raw values into Portuguese text for the customer and into a login outcome.
 */
package com.telvitor.app.data.repository

import com.telvitor.app.core.device.DeviceIdProvider
import com.telvitor.app.core.model.AuthResponse
import com.telvitor.app.core.network.NetworkModule
import com.telvitor.app.core.network.PanelApi
import com.telvitor.app.core.security.SecureSessionStore
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.net.ssl.SSLException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class AuthRepository(
    private val api: PanelApi = NetworkModule.panelApi,
    private val deviceIdProvider: DeviceIdProvider,
    private val sessionStore: SecureSessionStore
) {

    /**
     * Built on first access and then reused by every panel call of this instance; the default lazy
     * delegate is synchronized, so two threads touching it first still get one value.
     */
    val deviceId: String by lazy { deviceIdProvider.getOrCreateDeviceId() }

    /**
     * Meaningful only while sessionCacheLoaded is true; then null means that no session is stored,
     * not that the store has not been read yet.
     */
    @Volatile
    private var cachedSession: com.telvitor.app.core.security.StoredSession? = null

    /**
     * False makes currentSession read sessionStore again; each write to the store sets it back to
     * false.
     */
    @Volatile
    private var sessionCacheLoaded = false

    // Repete a tentativa a cada 5s, por ate 3 minutos desde o inicio, enquanto
    // o resultado for erro de rede.
    suspend fun login(
        username: String,
        password: String,
        onRetrying: (Int) -> Unit = {}
    ): LoginOutcome = withContext(Dispatchers.IO) {
        // The window runs from the start of the call and is checked only after an attempt ends, so
        // the total can exceed it. For example, if 178s have passed after a failure, remaining is
        // 2000 > 0, so the method waits 5s and starts one more attempt.
        val maxDurationMillis = 180_000L
        val startTime = System.currentTimeMillis()
        var attempt = 0

        while (true) {
            // Counts from 1, so the first onRetrying call receives 1, after the first failed
            // attempt.
            attempt++
            val outcome = try {
                val response = api.login(
                    username = username,
                    password = password,
                    mac = deviceId
                )
                val mapped = mapAuthResponseToOutcome(response)
                // Only a successful outcome saves the session; any other mapped outcome is
                // returned without touching the store.
                if (mapped is LoginOutcome.Success) {
                    sessionStore.saveSession(response)
                    // Clears the cache so that currentSession reads the session that was just
                    // saved instead of an older value.
                    synchronized(this@AuthRepository) {
                        cachedSession = null
                        sessionCacheLoaded = false
                    }
                }
                mapped
            } catch (e: ConnectException) {
                LoginOutcome.NetworkError("Sem conexão com o painel.")
            } catch (e: SocketTimeoutException) {
                LoginOutcome.NetworkError("Tempo esgotado ao falar com o painel.")
            } catch (e: UnknownHostException) {
                LoginOutcome.NetworkError("Não foi possível resolver o endereço do painel na rede deste aparelho (problema de DNS). Tente trocar de rede Wi-Fi/cabo, ou ajustar o DNS da TV box.")
            } catch (e: SSLException) {
                LoginOutcome.NetworkError("Não foi possível conectar com segurança ao painel. Isso geralmente acontece quando a Data e Hora do aparelho estão erradas - vá em Configurações e ajuste (de preferência para automático).")
            } catch (e: Exception) {
                LoginOutcome.NetworkError("Erro inesperado ao tentar login. (${e::class.simpleName})")
            }

            val elapsed = System.currentTimeMillis() - startTime
            val remaining = maxDurationMillis - elapsed
            // Only network errors are retried; a rejection from the panel ends the loop at once.
            val retryable = outcome is LoginOutcome.NetworkError

            if (retryable && remaining > 0) {
                onRetrying(attempt)
                delay(5_000)
                continue
            }
            return@withContext outcome
        }
        @Suppress("UNREACHABLE_CODE")
        error("login retry loop left without an outcome")
    }

    // Cria um teste gratis no painel com deviceId + username/senha informados.
    // Nao salva sessao: quem chama so recebe as credenciais de volta.
    // Ate 3 tentativas, com 5s entre elas, em erros de rede ou nas mensagens
    // de rejeicao listadas abaixo.
    suspend fun criarTesteGratis(
        username: String,
        password: String
    ): TrialOutcome = withContext(Dispatchers.IO) {
        // Mensagens de rejeicao do painel que valem uma nova tentativa.
        val retryableCodes = setOf(
            "now_instavel_tente_novamente",
            "now_connection_error",
            "now_invalid_response",
            "Chrome Now nao respondeu",
            "Login nao confirmado",
            "Teste nao apareceu na lista apos criacao"
        )
        // Passes 0, 1 and 2, with 5s waits between them. Example: a first reply with message
        // "now_connection_error" leads to a wait and a second try, and whatever the third try
        // returns is final.
        repeat(3) { attempt ->
            val isLastAttempt = attempt == 2
            // Stays true on every exception path, so network errors always retry; only a
            // non-success reply can set it to false.
            var isRetryable = true
            val outcome = try {
                val response = api.criarTeste(deviceId, username, password)
                if (response.isSuccess) {
                    // Prefere o que o painel devolveu; se vier vazio, mantem
                    // o que foi enviado.
                    val realUsername = response.dados?.username?.takeIf { it.isNotBlank() } ?: username
                    val realPassword = response.dados?.senha?.takeIf { it.isNotBlank() } ?: password
                    return@withContext TrialOutcome.Success(
                        username = realUsername,
                        password = realPassword
                    )
                }
                // Exact set membership: a message with different casing or extra text is not in
                // the set, so that rejection is returned without retrying.
                isRetryable = response.message in retryableCodes
                TrialOutcome.Rejected(
                    trialErrorMessage(response.message)
                )
            } catch (e: UnknownHostException) {
                TrialOutcome.NetworkError("Não foi possível resolver o endereço do painel na rede deste aparelho (problema de DNS). Tente trocar de rede Wi-Fi/cabo, ou ajustar o DNS da TV box, e tente novamente.")
            } catch (e: ConnectException) {
                TrialOutcome.NetworkError("Sem conexão com o painel.")
            } catch (e: SocketTimeoutException) {
                TrialOutcome.NetworkError("Tempo esgotado ao gerar o teste. Tente novamente.")
            } catch (e: SSLException) {
                TrialOutcome.NetworkError("Não foi possível conectar com segurança ao painel. Isso geralmente acontece quando a Data e Hora do aparelho estão erradas - vá em Configurações e ajuste (de preferência para automático), depois tente novamente.")
            } catch (e: Exception) {
                TrialOutcome.NetworkError("Erro inesperado ao gerar o teste grátis. (${e::class.simpleName})")
            }
            if (!isRetryable || isLastAttempt) {
                return@withContext outcome
            }
            delay(5_000)
        }
        // The loop's third pass always returns, so this line only serves as the block's final
        // value.
        TrialOutcome.NetworkError("Erro inesperado ao gerar o teste grátis.")
    }

    // Resgata um codigo no painel para este aparelho. Em caso de sucesso,
    // atualiza o vencimento da sessao guardada e devolve os dados retornados.
    suspend fun resgatarCodigo(
        codigo: String,
        username: String = "",
        password: String = ""
    ): RecargaOutcome = withContext(Dispatchers.IO) {
        try {
            // When the caller leaves them out, empty username and password are sent as they are.
            val response = api.resgatarCodigo(deviceId, codigo, username, password)
            if (!response.isSuccess) {
                return@withContext RecargaOutcome.Rejected(
                    recargaErrorMessage(response.message)
                )
            }
            // The store is updated only when the reply carries a vencimento, but the cache is
            // still cleared, and the result is built from the same possibly null value.
            response.dados?.vencimento?.let(sessionStore::updateVencimentoESairDoTeste)
            synchronized(this@AuthRepository) {
                cachedSession = null
                sessionCacheLoaded = false
            }
            RecargaOutcome.Success(
                vencimentoDisplay = formatVencimentoDisplay(response.dados?.vencimento),
                username = response.dados?.username.orEmpty(),
                password = response.dados?.senha.orEmpty()
            )
        } catch (e: ConnectException) {
            RecargaOutcome.NetworkError("Sem conexão com o painel.")
        } catch (e: SocketTimeoutException) {
            RecargaOutcome.NetworkError("Tempo esgotado ao confirmar o código. Tente novamente.")
        } catch (e: Exception) {
            RecargaOutcome.NetworkError("Erro inesperado ao confirmar o código.")
        }
    }

    // Consulta no painel o cadastro ligado a este aparelho (deviceId) e
    // devolve usuario e senha, se houver.
    suspend fun consultarUsuarioCadastrado(): EsqueciSenhaOutcome = withContext(Dispatchers.IO) {
        try {
            val response = api.getUsuario(deviceId)
            // Values are trimmed and blanks count as missing. A status of "ok" with either field
            // missing falls through to the generic not-found message.
            val username = response.username?.trim()?.takeIf { it.isNotBlank() }
            val password = response.password?.trim()?.takeIf { it.isNotBlank() }
            if (response.status == "ok" && username != null && password != null) {
                EsqueciSenhaOutcome.Encontrado(username = username, password = password)
            } else if (response.status == "bloqueado_dispositivo") {
                EsqueciSenhaOutcome.NaoEncontrado("Este tipo de dispositivo está bloqueado.")
            } else {
                EsqueciSenhaOutcome.NaoEncontrado("Nenhum cadastro encontrado neste aparelho.")
            }
        } catch (e: ConnectException) {
            EsqueciSenhaOutcome.NetworkError("Sem conexão com o painel.")
        } catch (e: SocketTimeoutException) {
            EsqueciSenhaOutcome.NetworkError("Tempo esgotado ao consultar o painel.")
        } catch (e: Exception) {
            EsqueciSenhaOutcome.NetworkError("Erro inesperado ao consultar seus dados.")
        }
    }

    /**
     * Goes through the cache, so the first call may read from storage.
     */
    fun hasStoredSession(): Boolean = currentSession() != null

    @Synchronized
    fun currentSession(): com.telvitor.app.core.security.StoredSession? {
        // The cache is filled on first use, or after a write has marked it unloaded.
        if (!sessionCacheLoaded) {
            cachedSession = sessionStore.readSession()
            sessionCacheLoaded = true
        }
        return cachedSession
    }

    @Synchronized
    fun logout() {
        sessionStore.clearSession()
        cachedSession = null
        // Marked as loaded because the store was just cleared, so null is already the right answer
        // and no read is needed.
        sessionCacheLoaded = true
    }

    /**
     * Busca no painel o vencimento e a situacao de teste atuais da conta e
     * atualiza a sessao guardada localmente. Retorna false se a resposta nao
     * trouxer usuario ou em qualquer erro.
     */
    suspend fun refrescarVencimentoDoPainel(): Boolean = withContext(Dispatchers.IO) {
        try {
            val response = api.authConfig(mac = deviceId)
            // When the reply has no user, returns false without touching the store or the cache.
            val user = response.user ?: return@withContext false
            // A missing vencimento is stored as an empty string, and trial status is true only for
            // the exact string "1".
            sessionStore.updateVencimentoETeste(user.vencimento ?: "", user.teste == "1")
            synchronized(this@AuthRepository) {
                cachedSession = null
                sessionCacheLoaded = false
            }
            true
        } catch (_: Exception) {
            false
        }
    }
}

/**
 * Parsing in UTC means the backend string is read as a UTC instant, not as the device's local
 * time.
 */
private val RECARGA_VENCIMENTO_INPUT_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).apply {
    timeZone = TimeZone.getTimeZone("UTC")
}
/**
 * No time zone is set here, so display formatting uses the device's default zone.
 */
private val RECARGA_VENCIMENTO_DISPLAY_FORMAT = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

internal fun formatVencimentoDisplay(vencimento: String?): String {
    // Null, empty or whitespace-only input returns the fixed "em breve" text without attempting a
    // parse.
    if (vencimento.isNullOrBlank()) return "em breve"
    // A parse failure becomes null instead of an exception, which sends control to the raw-string
    // fallback below.
    val date: Date? = try {
        synchronized(RECARGA_VENCIMENTO_INPUT_FORMAT) { RECARGA_VENCIMENTO_INPUT_FORMAT.parse(vencimento) }
    } catch (_: Exception) {
        null
    }
    return if (date != null) synchronized(RECARGA_VENCIMENTO_DISPLAY_FORMAT) { RECARGA_VENCIMENTO_DISPLAY_FORMAT.format(date) } else vencimento
}

internal fun recargaErrorMessage(code: String?): String {
    // Only this exact code gets a specific message; every other value, including null, gets the
    // reseller-contact message.
    if (code == "codigo_ja_usado") {
        return "Esse código já foi usado. Se você já viu a confirmação antes, sua conta já está renovada - tente sair e entrar de novo."
    }
    return "O código falhou, entre em contato com seu revendedor."
}

/**
 * Requires the whole string to be lowercase letters, digits or underscores, which is the shape of
 * machine codes such as "quota_exceeded".
 */
private val TECHNICAL_CODE_PATTERN = Regex("^[a-z0-9_]+$")

// Mensagens internas do robo do Now que nao devem ser exibidas ao cliente.
private val NOW_ROBO_MENSAGENS_INTERNAS = setOf(
    "Chrome Now nao respondeu",
    "Login nao confirmado",
    "Botao Adicionar Teste nao encontrado",
    "Botao Adicionar (salvar) nao encontrado",
    "Teste nao apareceu na lista apos criacao",
    "Cliente nao encontrado no Now",
    "Cliente nao encontrado apos conversao",
    "Botao Adicionar Usuario nao encontrado",
    "Usuario nao apareceu na lista apos criacao",
    "Botao renovar nao encontrado"
)

// Sinaliza que um "erro" e' tecnico e nao deve ser exibido ao cliente em UI:
// detalhes de stack/trace/URL ou qualquer mensagem com mais de 100 caracteres.
private fun looksLikeRawTechnicalError(text: String): Boolean {
    if (text.length > 100) return true
    val lowered = text
    // A single newline anywhere counts as a marker, so multi-line text is always treated as
    // technical.
    return listOf("Call log", "net::", "page.goto", "Error:", "\n", "Exception")
        .any { lowered.contains(it) }
}

/**
 * A full match is required, so "Erro de rede" (spaces, capitals) fails and is kept as readable
 * text.
 */
private fun looksLikeUnmappedTechnicalCode(text: String): Boolean = TECHNICAL_CODE_PATTERN.matches(text)

/**
 * Mapeia o codigo de erro do teste gratis para um texto para o cliente.
 * Codigos fora do mapa, codigos tecnicos e mensagens internas do robo caem
 * na mensagem generica.
 */
internal fun trialErrorMessage(code: String?): String {
    // Several unrelated codes share the same "unavailable" message.
    val map = mapOf(
        "username_required" to "Informe um usuário.",
        "password_format_invalid" to "A senha precisa ter 4 números e 1 letra.",
        "password_too_weak" to "Essa senha é muito fácil. Escolha uma senha que não comece com 123.",
        "config_not_found" to "Teste grátis indisponível no momento.",
        "disabled" to "Teste grátis indisponível no momento.",
        "mac_invalid" to "Não foi possível identificar este aparelho.",
        "dns_empty" to "Teste grátis indisponível no momento.",
        "usuario_ja_cadastrado" to "Este usuário já está cadastrado. Escolha outro.",
        "now_instavel_tente_novamente" to "O painel está instável no momento. Tente novamente em instantes.",
        "now_connection_error" to "Não foi possível falar com o painel agora. Tente novamente em instantes."
    )
    // Null and raw traces are rejected before the lookup, so text over 100 characters gets the
    // generic message even if it holds a known code.
    if (code == null || looksLikeRawTechnicalError(code)) return "Não foi possível gerar o teste grátis. Tente novamente."
    // Known codes return here first, so "disabled", which also fits the technical pattern, still
    // gets its mapped message.
    map[code]?.let { return it }
    // Unmapped leftovers get the generic text: blank input, snake_case codes, exact entries of
    // NOW_ROBO_MENSAGENS_INTERNAS, and anything starting with the missing form field prefix.
    if (code.isBlank() || looksLikeUnmappedTechnicalCode(code) || code in NOW_ROBO_MENSAGENS_INTERNAS || code.startsWith(
            "Campo do formulario nao encontrado"
        )
    ) {
        return "Não foi possível gerar o teste grátis. Tente novamente."
    }
    // Text that passes every check is shown as-is, for example a short sentence with spaces or
    // capitals.
    return code
}

// Maps the backend status to a login outcome:
//   ok      -> logged in
//   expired -> subscription expired
//   other   -> credentials rejected
fun mapAuthResponseToOutcome(response: AuthResponse): LoginOutcome = when (response.status) {
    "ok" -> LoginOutcome.Success(response)
    "expired" -> LoginOutcome.Expired(response.message ?: "Conta vencida.")
    else -> LoginOutcome.Rejected(response.message ?: "Usuário ou senha inválidos.")
}
