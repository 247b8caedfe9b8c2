/*
 * Holds the server's authentication reply as a Gson-mapped data class. Annotated fields bind
 * snake_case JSON keys, unannotated ones bind by their own names, and isOk is the single success
 * test derived from status.
 */
package com.telvitor.app.core.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is either nullable or has a default value, so a reply may leave out any key.
 */
data class AuthResponse(
    val status: String? = null,
    val message: String? = null,
    val logout: Boolean = false,

    // MAC bindings
    @SerializedName("mac_registered") val macRegistered: Boolean = false,
    @SerializedName("mac_pending")    val macPending: Boolean = false,
    @SerializedName("mac_has_credentials") val macHasCredentials: Boolean = false,

    val dns: List<String> = emptyList(),

    // DNS dos servidores
    @SerializedName("dns_list")     val dnsList: List<String> = emptyList(),
    @SerializedName("dns_selected") val dnsSelected: String? = null,

    // Credenciais IPTV
    val username: String? = null,
    val password: String? = null,
    val vencimento: String? = null,
    val teste: Boolean = false,

    // Dados do cliente
    @SerializedName("nome_cliente") val nomeCliente: String? = null,
    val whatsapp: String? = null,
    @SerializedName("login_mode")      val loginMode: String? = null,
    @SerializedName("activation_code") val activationCode: String? = null,

    @SerializedName("m3u_url")     val m3uUrl: String? = null,
    @SerializedName("device_type") val deviceType: String? = null,
    @SerializedName("allow_tv")    val allowTv: Boolean = false,
    @SerializedName("allow_mobile")val allowMobile: Boolean = false,
    @SerializedName("allow_movies")val allowMovies: Boolean = false,
    @SerializedName("allow_series")val allowSeries: Boolean = false,
    @SerializedName("allow_live")  val allowLive: Boolean = false,

    @SerializedName("server_ts") val serverTs: Long? = null
) {
    /**
     * Compares status exactly and case-sensitively, so null, "OK" or any other text gives false.
     * It is a getter, recomputed on each read.
     */
    val isOk get() = status == "ok"
}
