/*
 * One ranked entry, with snake_case JSON keys mapped onto contentId and contentType by
 * SerializedName.
 */
package com.telvitor.app.core.model

import com.google.gson.annotations.SerializedName

data class RankingItem(
    @SerializedName("content_id") val contentId: Int = 0,
    @SerializedName("content_type") val contentType: String? = null,
    val score: Double = 0.0
)
