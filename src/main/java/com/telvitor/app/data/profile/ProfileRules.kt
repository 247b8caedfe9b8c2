/*
 * Stateless rules used by the profile store: name normalization and uniqueness, the profile count
 * limit, deletion protection, avatar lookup by clamped index, random local id generation and the
 * id format check applied to stored or server ids. Callers pass in the current profile list, so no
 * state is kept here.
 */
package com.telvitor.app.data.profile

import java.util.Random

/**
 * Regras puras de perfis: validação, unicidade, limite de 5, proteção do
 * perfil principal e geração de id local.
 */
object ProfileRules {

    /**
     * canCreate compares against this limit: a count of 4 allows another profile, and 5 refuses
     * it.
     */
    private const val MAX_PROFILES = 5
    private const val MAX_NAME_LEN = 16

    /** Catálogo fixo de avatares (índices estáveis gravados no perfil). */
    val AVATARS = listOf(
        "🍿", "🎬", "🦸", "👻", "🚀", "🧸", "🎭", "⭐", "🦊", "🐼",
    )

    /**
     * Out-of-range indexes clamp to the nearest end. For example, -3 gives the first avatar and 99
     * gives the tenth.
     */
    fun avatarEmoji(index: Int): String =
        AVATARS[index.coerceIn(0, AVATARS.lastIndex)]

    /** Valida/normaliza um nome de perfil frente aos existentes. */
    fun checkName(raw: String, existing: List<Profile>, renamingId: String? = null): NameCheck {
        // Trims the name and collapses each whitespace run to one space before the 16-character
        // check. For example, "  Ana   Maria " becomes "Ana Maria", which has 9 characters.
        val name = raw.trim().replace(Regex("\\s+"), " ")
        if (name.isEmpty()) return NameCheck.Empty
        if (name.length > MAX_NAME_LEN) return NameCheck.TooLong
        // The comparison ignores case and skips the profile being renamed. A profile can keep its
        // own name with different casing, but it cannot take another profile's name.
        val clash = existing.any { it.id != renamingId && it.name.equals(name, ignoreCase = true) }
        if (clash) return NameCheck.Duplicate
        return NameCheck.Ok(name)
    }

    /** Pode criar um novo perfil? (limite de 5). */
    fun canCreate(currentCount: Int): Boolean = currentCount < MAX_PROFILES

    /** Pode excluir? Principal é protegido e nunca o último remanescente. */
    fun canDelete(profile: Profile, all: List<Profile>): Boolean =
        !profile.isMain && all.size > 1

    /** Id curto local; a fonte de aleatoriedade pode ser injetada. */
    fun newId(existingIds: Set<String>, random: Random = Random()): String {
        var id: String
        do {
            val sb = StringBuilder()
            // Builds 8 characters drawn from 36 lowercase letters and digits. The loop retries
            // while the result equals the reserved "main" or collides with an existing id.
            repeat(8) { sb.append("abcdefghijklmnopqrstuvwxyz0123456789"[random.nextInt(36)]) }
            id = sb.toString()
        } while (id == "main" || id in existingIds)
        return id
    }

    /** Valida que um id vindo do servidor tem formato esperado (defesa contra lixo). */
    fun isValidServerId(id: String): Boolean =
        id == "main" || id.matches(Regex("^[a-z0-9]{3,24}$"))
}
