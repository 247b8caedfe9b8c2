/*
 * Holds a user lookup reply; omitted fields stay null, ativo false.
 */
package com.telvitor.app.core.model

data class GetUsuarioResponse(
    val status: String? = null,
    val username: String? = null,
    val password: String? = null,
    val vencimento: String? = null,
    val ativo: Boolean = false
)
