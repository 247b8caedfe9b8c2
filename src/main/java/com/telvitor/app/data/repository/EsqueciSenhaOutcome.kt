package com.telvitor.app.data.repository

/**
 * Resultado da tentativa de recuperar credenciais. Quando encontrado, carrega o
 * par username/senha.
 */
sealed class EsqueciSenhaOutcome {
    /** Credenciais encontradas. */
    data class Encontrado(val username: String, val password: String) : EsqueciSenhaOutcome()

    /** Nenhum usuário encontrado. */
    data class NaoEncontrado(val message: String) : EsqueciSenhaOutcome()

    /** Falha de rede ou outra falha na recuperação. */
    data class NetworkError(val message: String) : EsqueciSenhaOutcome()
}
