/*
 * Keeps playback progress in step with a remote panel for this device and an optional profile.
 * Local saves and removals are pushed, with saves throttled per content id: a save that comes too
 * soon after the last push becomes a delayed trailing job, and any later save replaces that job.
 * Pulls are rate-limited and merge a few remote items into the local repository when
 * ProgressSyncMerge.shouldApply accepts them. The push maps share one Mutex, while lastPullAt is
 * volatile and not locked. Every remote call swallows its failures through runCatching.
 */
package com.telvitor.app.data.sync

import com.telvitor.app.core.model.ProgressSyncResponse
import com.telvitor.app.data.panel.PanelRepository
import com.telvitor.app.data.panel.PanelResult
import com.telvitor.app.data.repository.CatalogRepository
import com.telvitor.app.data.repository.PlaybackProgressRepository
import com.telvitor.app.domain.PlaybackContentType
import com.telvitor.app.domain.PlaybackProgress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ProgressSyncService(
    private val panel: PanelRepository,
    private val deviceId: String,
    private val deviceType: String,
    private val scope: CoroutineScope,
    private val progressRepo: () -> PlaybackProgressRepository,
    private val catalog: () -> CatalogRepository?,
    private val isEnabled: () -> Boolean,
    private val profileId: () -> String? = { null },
) {
    // Guards lastPushAt and trailing, which are plain HashMaps reached from concurrent coroutines.
    private val lock = Mutex()
    @Volatile
    private var lastPullAt = 0L
    private val lastPushAt = HashMap<Int, Long>()
    private val trailing = HashMap<Int, Job>()

    /** Coalesced push (max a cada [PUSH_INTERVAL_MS] por conteúdo + tail trailing). */
    fun onSaved(p: PlaybackProgress) {
        if (!isEnabled()) return
        // The profile is read before launching, so the push uses the profile that was active when
        // the save happened.
        val profile = profileId()
        scope.launch {
            lock.withLock {
                // Cancelling the earlier pending job makes the newest save win. For example, saves
                // at 0s, 5s and 7s push at 0s, and then only the 7s save pushes, at about 11s.
                trailing.remove(p.contentId)?.cancel()
                val last = lastPushAt[p.contentId] ?: 0L
                val now = System.currentTimeMillis()
                if (now - last < PUSH_INTERVAL_MS) {
                    trailing[p.contentId] = scope.launch {
                        delay(TRAILING_DELAY_MS)
                        push(p, profile)
                        // The trailing job runs outside the launching withLock, so it locks again
                        // and records the time only after its push has finished.
                        lock.withLock { lastPushAt[p.contentId] = System.currentTimeMillis() }
                    }
                } else {
                    lastPushAt[p.contentId] = now
                    push(p, profile)
                }
            }
        }
    }

    fun onRemoved(p: PlaybackProgress) {
        if (!isEnabled()) return
        val profile = profileId()
        scope.launch {
            lock.withLock {
                trailing.remove(p.contentId)?.cancel()
                // Dropping the push time lets the next save for this id push at once.
                lastPushAt.remove(p.contentId)
            }
            // The remote removal runs outside the lock, so a slow call does not hold up other
            // pushes.
            runCatching {
                panel.removeSyncedProgress(deviceId, typeOf(p), p.contentId, profile)
            }
        }
    }

    suspend fun pullAndMerge(force: Boolean = false) {
        if (!isEnabled()) return
        val now = System.currentTimeMillis()
        // force skips the one-minute throttle. lastPullAt is set before the request, so a failed
        // pull still counts against the interval.
        if (!force && now - lastPullAt < PULL_INTERVAL_MS) return
        lastPullAt = now
        val result = runCatching {
            panel.pullSyncedProgress(deviceId, PULL_LIMIT, profileId())
        }.getOrNull() as? PanelResult.Success<ProgressSyncResponse> ?: return
        val resp = result.data
        // synced must be exactly true; null or false skips merging.
        if (resp.synced != true) return
        val repo = progressRepo()
        // Only the first MAX_MERGE (10) of at most PULL_LIMIT (20) items are considered. A missing
        // id, position, duration or time defaults to 0.
        for (raw in (resp.items ?: emptyList()).take(MAX_MERGE)) {
            val remote = RemoteProgress(
                contentType = raw.contentType.orEmpty(), contentId = raw.contentId ?: 0,
                seriesId = raw.seriesId, seasonNumber = raw.season,
                episodeNumber = raw.episode, title = raw.title.orEmpty(),
                posterUrl = raw.poster, categoryName = raw.category,
                positionS = raw.positionS ?: 0, durationS = raw.durationS ?: 0,
                deviceType = raw.deviceType.orEmpty(), updatedAt = raw.updatedAt ?: 0L,
            )
            val local = repo.findProgress(remote.contentId)
            if (!ProgressSyncMerge.shouldApply(local, remote)) continue
            // A movie keeps any non-blank local URL, or else resolves one from the catalog by id.
            // If the catalog is absent or does not know the id, the item is skipped. Episodes
            // store an empty URL.
            val playableUrl = if (remote.contentType == "movie") {
                val preservePlayable = local?.playableUrl?.takeIf { it.isNotBlank() }
                if (preservePlayable != null) {
                    // Já existe URL local — não re-resolve no catálogo.
                    preservePlayable
                } else {
                    val item = catalog()?.resolveMoviesByIds(listOf(remote.contentId))
                        ?.get(remote.contentId) ?: continue
                    item.playableUrl
                }
            } else ""
            repo.upsertFromSync(ProgressSyncMerge.toLocal(remote, playableUrl, local))
        }
    }

    suspend fun clearRemote() {
        runCatching { panel.clearSyncedProgress(deviceId, profileId()) }
    }

    /** Zera o estado local de sincronização e cancela pushes pendentes. */
    fun resetState() {
        // Clearing this at once makes the next pull unthrottled, while the map cleanup waits for
        // the lock.
        lastPullAt = 0L
        scope.launch {
            lock.withLock {
                trailing.values.forEach { it.cancel() }
                trailing.clear()
                lastPushAt.clear()
            }
        }
    }

    // Times are sent as whole seconds, truncated, so 90_999 ms becomes 90. A poster is sent only
    // when it starts with "http" and is otherwise null.
    private suspend fun push(p: PlaybackProgress, profile: String?) {
        runCatching {
            panel.pushSyncedProgress(
                mac = deviceId, deviceType = deviceType, contentType = typeOf(p),
                contentId = p.contentId,
                seriesId = p.seriesId, season = p.seasonNumber,
                episode = p.episodeNumber, title = p.title,
                poster = p.posterUrl?.takeIf { it.startsWith("http") },
                category = p.categoryName,
                positionS = p.positionMs / 1000, durationS = p.durationMs / 1000,
                profile = profile,
            )
        }
    }

    // Every type other than MOVIE is reported as "episode".
    private fun typeOf(p: PlaybackProgress): String =
        if (p.contentType == PlaybackContentType.MOVIE) "movie" else "episode"

    private companion object {
        /**
         * All intervals are in milliseconds: the per-content push throttle, the trailing push
         * delay and the minimum gap between pulls.
         */
        const val PUSH_INTERVAL_MS = 15_000L
        const val TRAILING_DELAY_MS = 4_000L
        const val PULL_INTERVAL_MS = 60_000L
        const val PULL_LIMIT = 20
        const val MAX_MERGE = 10
    }
}
