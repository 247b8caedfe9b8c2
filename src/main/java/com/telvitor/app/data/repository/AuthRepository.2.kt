/*
 * Turns raw backend values into Portuguese text for the customer and into a login outcome.
 * Recharge expiry strings are read as UTC "yyyy-MM-dd HH:mm:ss" and shown as day/month/year, or
 * returned unchanged if they cannot be parsed. Recharge and free-trial error codes map to fixed
 * messages. The trial mapper first drops anything that looks technical or internal, so only known
 * codes or plain readable text reach the user. Auth responses are sorted by status, with default
 * messages when the backend sends none.
 */
package com.telvitor.app.data.repository

import com.telvitor.app.core.model.AuthResponse
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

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
        RECARGA_VENCIMENTO_INPUT_FORMAT.parse(vencimento)
    } catch (_: Exception) {
        null
    }
    return if (date != null) RECARGA_VENCIMENTO_DISPLAY_FORMAT.format(date) else vencimento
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
