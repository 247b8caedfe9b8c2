/*
 * Progress on one title as returned by a sync; ProgressSyncResponse carries a list of these.
 */
package com.telvitor.app.core.model

import com.google.gson.annotations.SerializedName

/**
 * SerializedName maps the snake_case JSON keys, such as position_s to positionS, and each field
 * stays null when its key is missing.
 */
data class SyncedProgressDto(
    @SerializedName("content_type") val contentType: String? = null,
    @SerializedName("content_id") val contentId: Int? = null,
    @SerializedName("series_id") val seriesId: Int? = null,
    val season: Int? = null,
    val episode: Int? = null,
    val title: String? = null,
    val poster: String? = null,
    val category: String? = null,
    @SerializedName("position_s") val positionS: Int? = null,
    @SerializedName("duration_s") val durationS: Int? = null,
    @SerializedName("device_type") val deviceType: String? = null,
    @SerializedName("updated_at") val updatedAt: Long? = null
)
