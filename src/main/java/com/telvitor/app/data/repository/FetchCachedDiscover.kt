/*
 * Only calls the supplied fetch and returns its result unchanged.
 */
package com.telvitor.app.data.repository

import com.telvitor.app.data.tmdb.TmdbDiscoverResult

internal suspend fun cachedDiscoverFetch(
    fetch: suspend () -> List<TmdbDiscoverResult>,
): List<TmdbDiscoverResult> = fetch()
