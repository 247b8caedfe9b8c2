/*
 * Carries the object found under the user key of AuthConfigResponse.
 */
package com.telvitor.app.core.model

data class AuthConfigUser(
    val vencimento: String? = null,
    val teste: String? = null
)
