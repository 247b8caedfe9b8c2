/*
 * Stores favorites through the DAO under a string key built from content type and id, so one id
 * under two types stays separate. toggleFavorite looks that key up and either inserts an entity
 * stamped with the current time or deletes it, and observeFavorites maps stored rows back to
 * domain objects whenever the DAO emits.
 */
package com.telvitor.app.data.repository

import com.telvitor.app.core.db.FavoriteDao
import com.telvitor.app.core.db.FavoriteEntity
import com.telvitor.app.domain.Favorite
import com.telvitor.app.domain.FavoriteContentType

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Gerencia os favoritos do usuário em armazenamento local.
 */
class FavoriteRepository(private val dao: FavoriteDao) {

    /** Observa todos os favoritos salvos. */
    fun observeFavorites(): Flow<List<Favorite>> =
        dao.observeAll().map { list -> list.map { it.toDomain() } }

    /** Indica se o conteúdo informado está favoritado. */
    suspend fun isFavorite(contentId: Int, type: FavoriteContentType): Boolean =
        dao.findByKey(keyFor(contentId, type)) != null

    /**
     * Alterna o estado de favorito do conteúdo. Retorna o novo estado
     * (true = favoritado, false = removido).
     */
    suspend fun toggleFavorite(
        contentId: Int,
        type: FavoriteContentType,
        title: String,
        posterUrl: String?,
    ): Boolean {
        val key = keyFor(contentId, type)
        // The existing row decides the branch: absent means insert and return true, present means
        // delete and return false.
        return if (dao.findByKey(key) == null) {
            dao.upsert(
                FavoriteEntity(
                    key = key,
                    contentId = contentId,
                    contentType = type.name,
                    title = title,
                    posterUrl = posterUrl,
                    addedAt = System.currentTimeMillis(),
                ),
            )
            true
        } else {
            dao.deleteByKey(key)
            false
        }
    }

    /** Remove todos os favoritos. */
    suspend fun clearAll() {
        dao.clearAll()
    }

    /**
     * keyFor joins the enum name and the id, so contentId 42 with a type named SERIES gives
     * "SERIES_42".
     */
    companion object {
        /** Chave composta única para um favorito. */
        fun keyFor(contentId: Int, contentType: FavoriteContentType): String = "${contentType.name}_$contentId"
    }
}

/**
 * contentType is saved as the enum name, so valueOf reverses it, and a stored name matching no
 * constant makes valueOf throw IllegalArgumentException.
 */
private fun FavoriteEntity.toDomain(): Favorite = Favorite(
    contentId = contentId,
    contentType = FavoriteContentType.valueOf(contentType),
    title = title,
    posterUrl = posterUrl,
    addedAt = addedAt,
)
