/*
 * Holds the auth configuration payload that Gson builds from JSON, with @SerializedName mapping
 * snake_case keys to these properties and the nested user object becoming an AuthConfigUser.
 */
package com.telvitor.app.core.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor. Some flags are
 * Int and others Boolean, and each must match its JSON type.
 */
data class AuthConfigResponse(
    val status: String? = null,

    @SerializedName("active_login_mode")
    val activeLoginMode: String? = null,

    @SerializedName("auto_mac_enabled")
    val autoMacEnabled: Int = 0,

    @SerializedName("test_enabled")
    val testEnabled: Int = 0,

    @SerializedName("can_auto_trial")
    val canAutoTrial: Boolean = false,

    @SerializedName("test_button_enabled")
    val testButtonEnabled: Int = 0,

    @SerializedName("qrcode_app_enabled")
    val qrcodeAppEnabled: Int = 0,

    val mac: String? = null,

    @SerializedName("mac_registered")
    val macRegistered: Boolean = false,

    @SerializedName("mac_pending")
    val macPending: Boolean = false,

    @SerializedName("mac_has_credentials")
    val macHasCredentials: Boolean = false,

    @SerializedName("mac_message")
    val macMessage: String? = null,

    val user: AuthConfigUser? = null
)
