/*
 * Sends local profiles and deletion tombstones to the server as one JSON array, merges the reply
 * into the local store and reports what changed. syncSoon debounces by cancelling any pending job
 * before scheduling syncNow, and syncNow runs under a Mutex so syncs never overlap. Any failure
 * before the merge returns false and leaves the store untouched.
 */
package com.telvitor.app.data.profile

import com.google.gson.Gson
import com.telvitor.app.data.panel.PanelRepository
import com.telvitor.app.data.panel.PanelResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Sincroniza os perfis com o servidor. Coalesce perfis e tombstones em
 * JSON, aplica o merge e persiste tanto o vetor local quanto os
 * tombstones efetivamente aceitos.
 *
 * Falha de rede mantém o vetor local.
 */
class ProfileSyncService(
    private val panel: PanelRepository,
    private val deviceId: String,
    private val store: ProfileStore,
    private val scope: CoroutineScope,
    /** Se false, service é no-op (sem sessão). */
    private val hasSession: () -> Boolean,
    /** Chamado pra cada id removido pelo merge. */
    private val onRemoteDeleted: suspend (String) -> Unit,
    /** Chamado apenas quando o merge altera o vetor ou remove perfis. */
    private val onMerged: () -> Unit = {},
) {
    private var pending: Job? = null
    private val gson = Gson()
    private val lock = Mutex()

    /** Debounce de [delayMs] — agrupa edições rápidas em 1 round-trip. */
    fun syncSoon(delayMs: Long = 1500) {
        // Cancelling restarts the wait: with the default 1500 ms, edits 1000 ms apart produce one
        // sync 1500 ms after the last edit.
        pending?.cancel()
        pending = scope.launch { delay(delayMs); syncNow() }
    }

    suspend fun syncNow(): Boolean = lock.withLock {
        if (!hasSession()) return false
        val local = store.list()
        val tombstones = store.tombstones()
        val localPayload = local.map {
            mapOf(
                "id" to it.id, "name" to it.name, "avatar" to it.avatar,
                "kids" to it.kids, "created_at" to it.createdAt,
                "updated_at" to it.updatedAt,
            )
        }
        val deletePayload = tombstones.map {
            mapOf(
                "id" to it.id, "deleted" to true,
                // Para tombstones, created_at = 0.
                "created_at" to 0L, "updated_at" to it.at,
            )
        }
        val payload = localPayload + deletePayload

        // A thrown exception becomes null and any non-Success result fails the cast, so both
        // return false.
        val res = runCatching { panel.syncProfiles(deviceId, gson.toJson(payload)) }.getOrNull() as? PanelResult.Success
            ?: return false

        val data = res.data
        if (data.status != "ok" || data.synced != true) return false

        // Monta lista de perfis vinda do servidor (incluindo deleted=true).
        val serverProfiles = (data.profiles ?: emptyList()).mapNotNull { dto ->
            val id = dto.id
            // Entries with no id or an invalid id are dropped, and other missing fields default to
            // empty, 0 or false.
            if (id == null || !ProfileRules.isValidServerId(id)) return@mapNotNull null
            ServerProfile(
                id = id,
                name = dto.name ?: "",
                avatar = dto.avatar ?: 0,
                kids = dto.kids == true,
                deleted = dto.deleted == true,
                createdAt = dto.createdAt ?: 0L,
                updatedAt = dto.updatedAt ?: 0L,
            )
        }

        // Merge do estado local com o do servidor.
        val outcome = ProfileMerge.merge(store.list(), store.tombstones(), serverProfiles)
        store.replaceAll(outcome.profiles)
        // Only the tombstones the merge acknowledged are cleared, so the rest are sent again on
        // the next sync.
        store.clearTombstones(outcome.acknowledgedTombstones)
        // Each callback runs inside runCatching so that one failing id does not skip the rest.
        outcome.removedIds.forEach { id ->
            runCatching { onRemoteDeleted(id) }
        }
        // The comparison uses the list read before the request, so onMerged fires only when
        // profiles changed or some were removed.
        if (outcome.profiles != local || outcome.removedIds.isNotEmpty()) {
            onMerged()
        }
        true
    }
}
