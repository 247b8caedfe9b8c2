/*
 * Holds per-category series lists in a concurrent map; put stores or replaces a list, invalidate
 * or clear drops entries, and get returns null for anything not stored.
 */
package com.telvitor.app.data.repository

import com.telvitor.app.domain.SeriesItem

import java.util.concurrent.ConcurrentHashMap

/**
 * Cache leve, em memória, de séries agrupadas por categoria.
 * Guarda o resultado por `categoryId` até ser invalidado ou limpo.
 */
class CategorySeriesCache {
    private val store = ConcurrentHashMap<String, List<SeriesItem>>()

    fun get(categoryId: String): List<SeriesItem>? = store[categoryId]

    /** Retorna todas as séries já carregadas em qualquer categoria, achatadas em uma lista, preservando a ordem de cada categoria. */
    fun allCached(): List<SeriesItem> = store.values.flatten()

    fun put(categoryId: String, series: List<SeriesItem>) {
        // A second put for the same categoryId replaces the earlier list instead of merging with
        // it.
        store[categoryId] = series
    }

    fun invalidate(categoryId: String) {
        store.remove(categoryId)
    }

    fun clear() {
        store.clear()
    }
}
