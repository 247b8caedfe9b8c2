/*
 * Profile record as the server sends it; created_at and updated_at map to createdAt and updatedAt,
 * and every field may be null.
 */
package com.telvitor.app.core.model

import com.google.gson.annotations.SerializedName

data class ServerProfileDto(
    val id: String? = null,
    val name: String? = null,
    val avatar: Int? = null,
    val kids: Boolean? = null,
    val deleted: Boolean? = null,
    @SerializedName("created_at") val createdAt: Long? = null,
    @SerializedName("updated_at") val updatedAt: Long? = null
)
