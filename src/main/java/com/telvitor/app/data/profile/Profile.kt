/*
 * One viewer profile as stored by ProfileStore (Gson, in "profiles_v1"). The profile "main" always
 * exists; only the other profiles carry their id to the server as the "profile" field.
 */
package com.telvitor.app.data.profile

data class Profile(
    val id: String,
    val name: String,
    val avatar: Int = 0,
    val kids: Boolean = false,
    val createdAt: Long = 0,
    val updatedAt: Long = 0,
) {
    val isMain: Boolean
        get() = id == "main"

    /** Id enviado ao painel; o perfil principal não manda nenhum. */
    val serverId: String?
        get() = if (isMain) null else id
}
