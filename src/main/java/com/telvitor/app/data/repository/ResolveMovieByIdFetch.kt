/*
 * Fetches one movie from the data source and pairs the result with its id, so batch callers can
 * tell which response belongs to which id.
 */
package com.telvitor.app.data.repository

import com.telvitor.app.data.catalog.CatalogResult
import com.telvitor.app.domain.MovieItem

import kotlin.Pair

internal suspend fun CatalogRepository.resolveMovieByIdFetch(id: Int): Pair<Int, CatalogResult<MovieItem>> =
    id to dataSource.fetchMovieById(id)
