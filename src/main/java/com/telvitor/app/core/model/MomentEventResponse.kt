/*
 * Reports a moment event's status; duplicates also count as accepted.
 */
package com.telvitor.app.core.model

data class MomentEventResponse(
    val status: String? = null,
) {
    /**
     * A null or any other status yields false.
     */
    val accepted: Boolean
        get() = status == "ok" || status == "duplicate"
}
