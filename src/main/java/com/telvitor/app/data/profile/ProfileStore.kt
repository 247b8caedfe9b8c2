/*
 * Persists profiles, the active profile id, a launch prompt flag and deletion tombstones as JSON
 * strings in a key-value store. It applies ProfileRules on every change. Every operation starts
 * from list(), which parses the stored profiles, drops invalid entries and injects a main profile
 * when none is flagged. Mutations then rewrite the whole list through save. Removals record
 * timestamped tombstones that clearTombstones can later drop. replaceAll installs a merged list
 * and resets an orphaned active id to main.
 */
package com.telvitor.app.data.profile

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Repositório de perfis. Regras (validação/permissões) vivem em [ProfileRules];
 * esta classe orquestra persistência local + aplicação das regras.
 *
 * Garante SEMPRE um perfil "main".
 */
class ProfileStore(
    private val kv: KeyValueStore,
    private val now: () -> Long = System::currentTimeMillis,
) {
    private val gson = Gson()
    /**
     * The captured generic type lets Gson rebuild List<Profile> despite type erasure.
     */
    private val listType = object : TypeToken<List<Profile>>() {}.type

    /** Lista atual; garante o perfil principal (cria se ausente). */
    fun list(): List<Profile> {
        // Any Throwable while parsing yields an empty list. Entries with blank or malformed ids or
        // blank names are then dropped.
        val existing: List<Profile> = try {
            gson.fromJson<List<Profile>>(kv.getString(KEY_PROFILES), listType).orEmpty()
        } catch (e: Throwable) {
            emptyList()
        }.filter { it.id.isNotBlank() && ProfileRules.isValidServerId(it.id) && it.name.isNotBlank() }

        val withMain = if (existing.any { it.isMain }) {
            existing
        } else {
            // The injected main goes first in the list, with updatedAt set to 0.
            listOf(Profile("main", "Perfil principal", avatar = 0, kids = false,
                createdAt = now(), updatedAt = 0)) + existing
        }
        // Together with the next line, this persists exactly when main had to be injected, whether
        // the stored data was empty, unreadable or lacked a main profile. A list that already has
        // main is returned without a write.
        if (withMain != existing && existing.isNotEmpty()) save(withMain)
        if (existing.isEmpty()) save(withMain)
        return withMain
    }

    /** Perfil ativo salvo; fallback para main se a chave ficou órfã. */
    fun activeId(): String {
        val stored = kv.getString(KEY_ACTIVE)
        val ids = list().map { it.id }
        // An absent or stale stored id falls back to "main".
        return if (stored != null && stored in ids) stored else "main"
    }

    fun active(): Profile = list().first { it.id == activeId() }

    fun setActive(id: String): Boolean {
        // An unknown id is rejected, and the stored active value is left unchanged.
        if (list().none { it.id == id }) return false
        kv.putString(KEY_ACTIVE, id)
        return true
    }

    /** Perguntar o perfil no launch (padrão: sim). */
    var askOnLaunch: Boolean
        get() = kv.getBoolean(KEY_ASK, true)
        set(value) = kv.putBoolean(KEY_ASK, value)

    fun add(name: String, avatarIndex: Int, isKids: Boolean): Profile? {
        val current = list()
        // The limit is checked before the name, so a full list returns null whatever name is
        // given.
        if (!ProfileRules.canCreate(current.size)) return null
        // Any NameCheck other than Ok, such as Empty, TooLong or Duplicate, makes add return null.
        val check = ProfileRules.checkName(name, current, renamingId = null) as? NameCheck.Ok ?: return null
        val ts = now()
        val profile = Profile(
            id = ProfileRules.newId(current.map { it.id }.toSet()),
            name = check.name,
            avatar = avatarIndex.coerceIn(0, ProfileRules.AVATARS.lastIndex),
            kids = isKids, createdAt = ts, updatedAt = ts,
        )
        save(current + profile)
        return profile
    }

    fun update(id: String, name: String, avatarIndex: Int, isKids: Boolean): Profile? {
        val current = list()
        val target = current.firstOrNull { it.id == id } ?: return null
        // Passing renamingId excludes the target from the duplicate check.
        val check = ProfileRules.checkName(name, current, renamingId = id) as? NameCheck.Ok ?: return null
        val updated = target.copy(
            name = check.name,
            avatar = avatarIndex.coerceIn(0, ProfileRules.AVATARS.lastIndex),
            kids = if (target.isMain) false else isKids,
            updatedAt = now(),
        )
        save(current.map { if (it.id == id) updated else it })
        return updated
    }

    /** Remove e registra tombstone da exclusão. */
    fun remove(id: String): Boolean {
        val current = list()
        val target = current.firstOrNull { it.id == id } ?: return false
        // Refuses to delete the main profile or the only remaining profile.
        if (!ProfileRules.canDelete(target, current)) return false
        save(current.filter { it.id != id })
        // The tombstone is written only after the shortened list has been saved.
        addTombstone(id)
        // Se era o ativo, o visual cai para o principal.
        if (kv.getString(KEY_ACTIVE) == id) kv.putString(KEY_ACTIVE, "main")
        return true
    }

    // --- tombstones: perfis excluídos localmente ---------------------------
    data class Tombstone(val id: String, val at: Long)

    fun tombstones(): List<Tombstone> = try {
        gson.fromJson<List<Tombstone>>(
            kv.getString(KEY_TOMBSTONES),
            object : TypeToken<List<Tombstone>>() {}.type,
        ).orEmpty()
    } catch (e: Throwable) { emptyList() }
        .filter { ProfileRules.isValidServerId(it.id) && it.id != "main" }

    private fun addTombstone(id: String) {
        // Deleting the same id again replaces its older tombstone, so each id keeps a single entry
        // with the latest time.
        val updated = tombstones().filter { it.id != id } + Tombstone(id, now())
        kv.putString(KEY_TOMBSTONES, gson.toJson(updated))
    }

    fun clearTombstones(ids: Collection<String>) {
        // An empty collection returns early and avoids rewriting the stored tombstones.
        if (ids.isEmpty()) return
        val updated = tombstones().filter { it.id !in ids }
        kv.putString(KEY_TOMBSTONES, gson.toJson(updated))
    }

    /** Grava a lista mesclada, garantindo o perfil principal. */
    fun replaceAll(merged: List<Profile>) {
        // Prepends a main profile when the merged list lacks one.
        val normalized = if (merged.any { it.isMain }) merged
        else listOf(Profile("main", "Perfil principal", 0, false, now())) + merged
        save(normalized)
        // Ativo órfão volta ao principal.
        if (list().none { it.id == kv.getString(KEY_ACTIVE) }) kv.putString(KEY_ACTIVE, "main")
    }

    /**
     * Overwrites the entire stored list on every call.
     */
    private fun save(profiles: List<Profile>) = kv.putString(KEY_PROFILES, gson.toJson(profiles))

    private companion object {
        const val KEY_PROFILES = "profiles_v1"
        const val KEY_ACTIVE = "active_profile"
        const val KEY_TOMBSTONES = "profile_tombstones_v1"
        const val KEY_ASK = "ask_on_launch"
    }
}
