package com.telvitor.app.data.repository

import com.telvitor.app.core.model.AuthResponse

/**
 * Resultado tipado do login. A tela decide a mensagem e o redirecionamento
 * com base no tipo, em vez de inspecionar uma string solta.
 */
sealed class LoginOutcome {
    /** Login realizado com sucesso. */
    data class Success(val response: AuthResponse) : LoginOutcome()
    /** O usuário está com a assinatura vencida. */
    data class Expired(val message: String) : LoginOutcome()
    /** Credenciais inválidas ou outro erro retornado pelo servidor. */
    data class Rejected(val message: String) : LoginOutcome()
    /** Falha de rede, servidor inacessível ou resposta inesperada. */
    data class NetworkError(val message: String) : LoginOutcome()
}
