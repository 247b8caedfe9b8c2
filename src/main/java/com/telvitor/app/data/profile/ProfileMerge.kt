/*
 * Merges the local profiles with the server's list after a profile sync. Per id the newer
 * updatedAt wins; a profile the server reports deleted (and newer) is dropped locally and listed
 * in removedIds; live server-only profiles are added unless tombstoned here, up to the 5-profile
 * limit; a tombstone the server reports deleted, or no longer has, is acknowledged. Main stays.
 */
package com.telvitor.app.data.profile

object ProfileMerge {
    fun merge(
        local: List<Profile>,
        tombstones: List<ProfileStore.Tombstone>,
        server: List<ServerProfile>,
    ): ProfileMergeResult {
        val serverById = server.associateBy { it.id }
        val tombstoned = tombstones.map { it.id }.toSet()
        val removed = mutableListOf<String>()
        val merged = mutableListOf<Profile>()
        for (p in local) {
            val s = serverById[p.id]
            when {
                s == null -> merged += p
                s.deleted && !p.isMain && s.updatedAt >= p.updatedAt -> removed += p.id
                !s.deleted && s.updatedAt > p.updatedAt -> merged += p.copy(
                    name = s.name.ifBlank { p.name }, avatar = s.avatar,
                    kids = if (p.isMain) false else s.kids, updatedAt = s.updatedAt,
                )
                else -> merged += p
            }
        }
        for (s in server) {
            if (s.deleted || s.id in tombstoned || merged.any { it.id == s.id } || s.id in removed) continue
            if (s.name.isBlank() || !ProfileRules.canCreate(merged.size)) continue
            merged += Profile(s.id, s.name, s.avatar, s.kids, s.createdAt, s.updatedAt)
        }
        val acknowledged = tombstoned.filter { id -> serverById[id]?.deleted != false }
        return ProfileMergeResult(merged, removed, acknowledged)
    }
}
