/*
 * Decodes a profile-sync reply carrying a nullable list of ServerProfileDto.
 */
package com.telvitor.app.core.model

data class ProfilesSyncResponse(
    val status: String? = null,
    val synced: Boolean? = null,
    val profiles: List<ServerProfileDto>? = null
)
