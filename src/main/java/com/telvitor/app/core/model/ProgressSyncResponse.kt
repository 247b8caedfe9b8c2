/*
 * Reply to a progress sync; each field stays null when the server leaves it out.
 */
package com.telvitor.app.core.model

data class ProgressSyncResponse(
    val status: String? = null,
    val synced: Boolean? = null,
    val deleted: Int? = null,
    val items: List<SyncedProgressDto>? = null
)
