/*
 * One progress entry as pulled from the panel's progress_v2 route: positions in seconds, and
 * updatedAt as the panel sends it (seconds or milliseconds since the epoch).
 */
package com.telvitor.app.data.sync

data class RemoteProgress(
    val contentType: String,
    val contentId: Int,
    val seriesId: Int?,
    val seasonNumber: Int?,
    val episodeNumber: Int?,
    val title: String,
    val posterUrl: String?,
    val categoryName: String?,
    val positionS: Int,
    val durationS: Int,
    val deviceType: String,
    val updatedAt: Long,
)
