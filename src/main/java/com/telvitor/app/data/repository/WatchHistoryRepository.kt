/*
 * Keeps one watch-history row per movie or per series through the DAO. observeHistory converts
 * every list the DAO emits into domain items. recordCompletion builds a key from the type and id,
 * so repeated completions of the same title always write the same key.
 */
package com.telvitor.app.data.repository

import com.telvitor.app.core.db.WatchHistoryDao
import com.telvitor.app.core.db.WatchHistoryEntity
import com.telvitor.app.domain.FavoriteContentType
import com.telvitor.app.domain.PlaybackContentType
import com.telvitor.app.domain.PlaybackProgress
import com.telvitor.app.domain.WatchHistoryItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class WatchHistoryRepository(
    private val dao: WatchHistoryDao,
) {
    /**
     * The whole list is re-mapped on each emission, so an entity that cannot be converted fails
     * the flow.
     */
    fun observeHistory(): Flow<List<WatchHistoryItem>> =
        dao.observeAll().map { entities -> entities.map { it.toDomain() } }

    /**
     * Grava conclusão de um conteúdo assistido.
     *  - MOVIE: id "MOVIE_{tmdbId}", contentId = tmdbId
     *  - EPISODE: id "SERIES_{seriesTmdbId}", contentId = seriesTmdbId
     * Para episódio sem seriesId conhecido, ignora silenciosamente.
     */
    suspend fun recordCompletion(progress: PlaybackProgress) {
        // There is no else branch, so adding a PlaybackContentType value forces a new branch here.
        val entity = when (progress.contentType) {
            PlaybackContentType.MOVIE -> WatchHistoryEntity(
                id = "MOVIE_${progress.contentId}",
                contentId = progress.contentId,
                contentType = "MOVIE",
                title = progress.title,
                posterUrl = progress.posterUrl,
                updatedAt = System.currentTimeMillis(),
            )
            PlaybackContentType.EPISODE -> {
                // Returns from recordCompletion itself, so no row is written. With seriesId 42 the
                // key is "SERIES_42".
                val seriesId = progress.seriesId ?: return
                WatchHistoryEntity(
                    id = "SERIES_$seriesId",
                    contentId = seriesId,
                    contentType = "SERIES",
                    title = progress.title,
                    posterUrl = progress.posterUrl,
                    seasonNumber = progress.seasonNumber,
                    episodeNumber = progress.episodeNumber,
                    updatedAt = System.currentTimeMillis(),
                )
            }
        }
        // Every episode of a series shares one key, so the stored season, episode and updatedAt
        // follow the latest completion.
        dao.upsert(entity)
    }

    suspend fun clearAll() {
        dao.clearAll()
    }
}

/**
 * valueOf throws unless contentType exactly names a FavoriteContentType constant.
 */
private fun WatchHistoryEntity.toDomain(): WatchHistoryItem = WatchHistoryItem(
    contentId = contentId,
    contentType = FavoriteContentType.valueOf(contentType),
    title = title,
    posterUrl = posterUrl,
    seasonNumber = seasonNumber,
    episodeNumber = episodeNumber,
    updatedAt = updatedAt,
)
