/*
 * Holds the panel's reply to a free-trial request or a code redemption: whether it worked, the
 * failure code in message, and the account data in dados.
 */
package com.telvitor.app.core.model

import com.google.gson.annotations.SerializedName

data class TrialResponse(
    @SerializedName("success") val isSuccess: Boolean = false,
    val message: String? = null,
    val dados: TrialDados? = null,
)

data class TrialDados(
    val username: String? = null,
    val senha: String? = null,
    val vencimento: String? = null,
)
