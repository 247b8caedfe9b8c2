/*
 * Keeps one rating per title, keyed by a string built from type and ID, and exposes all ratings as
 * a domain Flow. rate checks the level, reads the current row by key, and then either deletes it
 * or upserts a new row stamped with the current time.
 */
package com.telvitor.app.data.repository

import com.telvitor.app.core.db.RatingDao
import com.telvitor.app.core.db.RatingEntity
import com.telvitor.app.domain.FavoriteContentType
import com.telvitor.app.domain.Rating
import com.telvitor.app.domain.RatingLevel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class RatingRepository(private val dao: RatingDao) {

    /**
     * Maps each list the DAO emits into domain ratings, so observers see every stored change.
     */
    fun observeAll(): Flow<List<Rating>> = dao.observeAll().map { list -> list.map { it.toDomain() } }

    /** Nivel do usuario para um titulo, ou null se nao avaliado. */
    suspend fun get(contentId: Int, type: FavoriteContentType): Int? =
        dao.findByKey(keyFor(contentId, type))?.rating

    /**
     * Aplica a avaliacao: avaliar novamente com o MESMO nivel desfaz (remove); caso contrario
     * grava/atualiza. Retorna o nivel resultante, ou null se ficou sem avaliacao.
     */
    suspend fun rate(
        contentId: Int,
        type: FavoriteContentType,
        title: String,
        posterUrl: String?,
        rating: Int,
        genre: String?,
        categoryName: String?
    ): Int? {
        // An invalid level throws IllegalArgumentException before any read or write.
        require(RatingLevel.isValid(rating)) { "nivel de avaliacao invalido: $rating" }
        val key = keyFor(contentId, type)
        val current = dao.findByKey(key)?.rating
        return if (current == rating) {
            dao.deleteByKey(key)
            null
        } else {
            dao.upsert(
                RatingEntity(
                    key = key,
                    contentId = contentId,
                    contentType = type.name,
                    title = title,
                    posterUrl = posterUrl,
                    rating = rating,
                    genre = genre?.takeIf { it.isNotBlank() },
                    categoryName = categoryName?.takeIf { it.isNotBlank() },
                    ratedAt = System.currentTimeMillis()
                )
            )
            rating
        }
    }

    suspend fun clearAll() {
        dao.clearAll()
    }

    companion object {
        /**
         * The key is the type name, an underscore and the ID; for example, MOVIE with ID 42 gives
         * "MOVIE_42".
         */
        fun keyFor(contentId: Int, type: FavoriteContentType): String = "${type.name}_$contentId"
    }
}
