/*
 * Decodes the reply to a moment-data deletion, with its removed counts.
 */
package com.telvitor.app.core.model

import com.google.gson.annotations.SerializedName

data class MomentForgetResponse(
    val status: String? = null,
    val deleted: Int? = null,
    @SerializedName("deleted_audience") val deletedAudience: Int? = null,
) {
    /**
     * Only exactly "ok" passes; null fails.
     */
    val isOk: Boolean
        get() = status == "ok"
}
