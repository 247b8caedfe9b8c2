/*
 * Outcome of reading an M3U playlist into the local catalog: how many of each kind were stored.
 */
package com.telvitor.app.data.catalog

sealed class M3uIngestResult {
    data class Success(val movies: Int, val series: Int, val episodes: Int) : M3uIngestResult()
    data class Error(val message: String) : M3uIngestResult()
}
