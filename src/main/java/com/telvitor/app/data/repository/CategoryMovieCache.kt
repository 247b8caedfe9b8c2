/*
 * Keeps each category's movie list in a concurrent map. Put replaces a category's whole list, and
 * invalidate or clear drops entries.
 */
package com.telvitor.app.data.repository

import com.telvitor.app.domain.MovieItem

import java.util.concurrent.ConcurrentHashMap

/** In-memory cache for movies by category. */
class CategoryMovieCache {

    private val store = ConcurrentHashMap<String, List<MovieItem>>()

    fun get(categoryId: String): List<MovieItem>? = store[categoryId]

    /**
     * Concatenates every cached list; the order across categories follows map iteration.
     */
    fun allCached(): List<MovieItem> = store.values.flatten()

    fun put(categoryId: String, movies: List<MovieItem>) {
        store[categoryId] = movies
    }

    fun invalidate(categoryId: String) {
        store.remove(categoryId)
    }

    fun clear() {
        store.clear()
    }
}
