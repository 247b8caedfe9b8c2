/*
 * Immutable snapshot of a saved session, built by SecureSessionStore.readSession from the
 * encrypted preferences.
 */
package com.telvitor.app.core.security

data class StoredSession(
    val username: String,
    val password: String,
    val dns: String,
    val vencimento: String,
    val teste: Boolean = false,
    val nomeCliente: String,
    val allowTv: Boolean,
    val allowMovies: Boolean,
    val allowSeries: Boolean,
    val allowLive: Boolean,
    val m3uUrl: String = "",
)
