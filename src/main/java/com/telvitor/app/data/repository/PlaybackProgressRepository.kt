/*
 * Wraps a PlaybackProgressDao, turning its entities into PlaybackProgress values on reads and back
 * into entities on writes. saveProgress filters by position, removing finished items and skipping
 * ones not yet eligible for continue watching. Removal paths read rows before deleting them so
 * thumbnail files and callbacks can follow, and every callback defaults to a no-op.
 */
package com.telvitor.app.data.repository

import com.telvitor.app.core.db.PlaybackProgressDao
import com.telvitor.app.domain.PlaybackProgress
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class PlaybackProgressRepository(
    private val dao: PlaybackProgressDao,
    private val onDeleteThumbnail: (String) -> Unit = {},
    private val onCompleted: suspend (PlaybackProgress) -> Unit = {},
    private val onSaved: (PlaybackProgress) -> Unit = {},
    private val onRemoved: (PlaybackProgress) -> Unit = {},
) {
    fun observeContinueWatching(limit: Int = MAX_CONTINUE_WATCHING_ITEMS): Flow<List<PlaybackProgress>> =
        dao.observeRecent(limit).map { entities ->
            entities.map { it.toDomain() }
        }

    suspend fun findProgress(id: Int): PlaybackProgress? = dao.findById(id)?.toDomain()

    suspend fun findLatestForSeries(seriesId: Int): PlaybackProgress? =
        dao.findLatestForSeries(seriesId)?.toDomain()



    suspend fun findAllForSeries(seriesId: Int): List<PlaybackProgress> =

        dao.findAllForSeries(seriesId).map { it.toDomain() }

    suspend fun saveProgress(progress: PlaybackProgress) {
        // Finished content is removed instead of stored; onCompleted runs after removal, so
        // onRemoved fires first when a row existed.
        if (isPlaybackCompleted(progress.positionMs, progress.durationMs)) {
            removeProgress(progress.contentId)
            onCompleted(progress)
            return
        }
        if (!shouldEnterContinueWatching(progress.positionMs, progress.durationMs)) {
            return
        }
        // Read before the upsert to learn the previous thumbnail, which is deleted only when
        // non-blank and different, so reusing a path keeps the file.
        val existing = dao.findById(progress.contentId)
        val oldPath = existing?.thumbnailPath

        dao.upsert(progress.toEntity())

        if (!oldPath.isNullOrBlank() && oldPath != progress.thumbnailPath) {
            onDeleteThumbnail(oldPath)
        }
        onSaved(progress)
    }

    // Stores the value as given, with no position checks, callbacks or thumbnail cleanup.
    suspend fun upsertFromSync(progress: PlaybackProgress) {
        dao.upsert(progress.toEntity())
    }

    suspend fun removeProgress(id: Int) {
        // Fetched before deleting so onRemoved and thumbnail cleanup still see the row; an unknown
        // id triggers neither.
        val removed = dao.findById(id)
        dao.deleteById(id)
        removed?.toDomain()?.let { onRemoved(it) }
        val path = removed?.thumbnailPath?.takeIf { it.isNotBlank() }
        if (path != null) onDeleteThumbnail(path)
    }

    suspend fun clearAll() {
        // Collected before deleteAll, since the rows holding them are gone afterward.
        val paths = dao.allThumbnailPaths()
        dao.deleteAll()
        paths.filter { it.isNotBlank() }.forEach(onDeleteThumbnail)
    }
}
