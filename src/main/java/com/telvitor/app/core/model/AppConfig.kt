/*
 * Holds remote configuration parsed from JSON: a DNS list, the login type, integer feature flags,
 * a timestamp and update metadata. Every field has a default, so missing keys leave usable values.
 */
package com.telvitor.app.core.model

import com.google.gson.annotations.SerializedName

data class AppConfig(
  val status: String? = null,
  val ok: Boolean = false,

  val mac: String? = null,
  val dns: List<String> = emptyList(),

  @SerializedName("login_type") val loginType: String? = null,

  // feature flags
  @SerializedName("test_enabled") val testEnabled: Int = 0,
  @SerializedName("auto_mac_enabled") val autoMacEnabled: Int = 0,
  @SerializedName("test_button_enabled") val testButtonEnabled: Int = 0,
  @SerializedName("qrcode_app_enabled") val qrcodeAppEnabled: Int = 0,
  @SerializedName("renew_button_enabled") val renewButtonEnabled: Int = 0,
  @SerializedName("vencimento_modal_enabled") val vencimentoModalEnabled: Int = 0,

  @SerializedName("updated_at") val updatedAt: String? = null,

  // Atualização (snake_case no backend)
  @SerializedName("latest_version_code") val latestVersionCode: Int = 0,
  @SerializedName("apk_download_url") val apkDownloadUrl: String? = null
)
