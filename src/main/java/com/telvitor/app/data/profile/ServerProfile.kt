package com.telvitor.app.data.profile

/** Perfil como recebido do servidor. */
data class ServerProfile(
    val id: String,
    val name: String,
    val avatar: Int,
    val kids: Boolean,
    val deleted: Boolean,
    val createdAt: Long,
    val updatedAt: Long,
)
