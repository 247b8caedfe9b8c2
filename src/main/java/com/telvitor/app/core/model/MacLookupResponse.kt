/*
 * Describes a device lookup reply: registration, pending and block flags, credentials, dns and
 * server time, with snake_case JSON keys mapped through SerializedName.
 */
package com.telvitor.app.core.model

import com.google.gson.annotations.SerializedName

/**
 * When a key is absent, its Boolean flag defaults to false and its text field to null.
 */
data class MacLookupResponse(
    val status: String? = null,
    @SerializedName("mac_registered") val macRegistered: Boolean = false,
    @SerializedName("mac_pending") val macPending: Boolean = false,
    @SerializedName("mac_has_credentials") val macHasCredentials: Boolean = false,
    val logout: Boolean = false,
    val blocked: Boolean = false,
    @SerializedName("block_reason") val blockReason: String? = null,
    val message: String? = null,
    val dns: String? = null,

    val username: String? = null,
    val password: String? = null,
    val vencimento: String? = null,
    @SerializedName("server_ts") val serverTs: Long? = null
)
