/*
 * Carries moment-personalization settings decoded from JSON; each field is nullable, so an absent
 * key stays null.
 */
package com.telvitor.app.core.model

import com.google.gson.annotations.SerializedName

data class MomentConfigResponse(
    val status: String? = null,
    val enabled: Boolean? = null,
    @SerializedName("home_personalized") val homePersonalized: Boolean? = null,
    @SerializedName("search_personalized") val searchPersonalized: Boolean? = null,
    val weights: MomentWeightsDto? = null,
    @SerializedName("cache_ttl_seconds") val cacheTtlSeconds: Int? = null,
    @SerializedName("algo_version") val algoVersion: String? = null,
    @SerializedName("event_retention_days") val eventRetentionDays: Int? = null,
)
