/*
 * Three-way result: Success with a display string and credentials defaulting to empty, or a
 * NetworkError or Rejected message.
 */
package com.telvitor.app.data.repository

sealed class RecargaOutcome {
    data class Success(
        val vencimentoDisplay: String,
        val username: String = "",
        val password: String = "",
    ) : RecargaOutcome()
    data class NetworkError(val message: String) : RecargaOutcome()
    data class Rejected(val message: String) : RecargaOutcome()
}
