/*
 * Maps the server's update-check reply through Gson. The version_code and apk_url keys bind by
 * annotation, and versionCode is zero when absent.
 */
package com.telvitor.app.core.model

import com.google.gson.annotations.SerializedName

data class CheckUpdateResponse(
    val status: String? = null,
    @SerializedName("version_code") val versionCode: Int = 0,
    val titulo: String? = null,
    val mensagem: String? = null,
    @SerializedName("apk_url") val apkUrl: String? = null,
    val force: Boolean = false
)
