/*
 * Three-way result: Success always carries username and password; the failure cases carry a
 * message.
 */
package com.telvitor.app.data.repository

sealed class TrialOutcome {
    data class Success(val username: String, val password: String) : TrialOutcome()
    data class NetworkError(val message: String) : TrialOutcome()
    data class Rejected(val message: String) : TrialOutcome()
}
