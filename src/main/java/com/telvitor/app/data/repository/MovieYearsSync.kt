/*
 * Keeps a local copy of a title-to-year dictionary current and uses it to fill in missing release
 * years in the catalog. sync refreshes the cache file when it is absent or older than a day, then
 * parses it and hands the map to apply. apply walks the year-less movies page by page and writes
 * years grouped by value. The download step is injected and defaults to the panel fetch, so a
 * caller can supply its own.
 */
package com.telvitor.app.data.repository

import com.google.gson.stream.JsonReader
import com.telvitor.app.core.db.CatalogMovieDao
import com.telvitor.app.core.network.AppEnvironment
import com.telvitor.app.core.network.NetworkModule
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * Sincroniza o dicionário movie_years.json (título normalizado → ano) e
 * carimba `releaseYear` nos filmes do catálogo local que ainda não têm ano.
 *
 * A chave é o título normalizado sem o sufixo " [leg]" ("matrix").
 *
 * O arquivo em disco tem os anos no objeto `"y"` (`{"y":{"matrix":1999,...}}`)
 * e é lido em streaming.
 */
class MovieYearsSync(
    private val movieDao: CatalogMovieDao,
    private val cacheFile: File,
    private val download: suspend (File) -> Boolean = Companion::downloadFromPanel,
) {
    /**
     * Runs on the IO dispatcher, and any exception, such as bad JSON or a DAO failure, becomes a
     * failed Result instead of propagating.
     */
    suspend fun sync(): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // A missing file reports lastModified as 0, so it also counts as expired; the age
            // limit is 24 hours.
            val expired = System.currentTimeMillis() - cacheFile.lastModified() > CACHE_MAX_AGE_MS
            if (!cacheFile.exists() || expired) {
                // The Boolean result is ignored: if the download fails, an older cache file that
                // is still present is used below.
                download(cacheFile)
            }
            if (cacheFile.exists()) {
                val years = parse(cacheFile)
                // An empty map skips apply entirely, so no DAO paging happens.
                if (years.isNotEmpty()) apply(years)
            }
        }
    }

    /** Pagina os filmes sem ano e grava o ano do dicionário, em lotes pequenos. */
    internal suspend fun apply(years: Map<String, Int>) {
        var lastId = 0
        while (true) {
            // Each page is requested from the last id seen on the previous page, starting at 0.
            val batch = movieDao.noYearBatch(lastId, BATCH)
            if (batch.isEmpty()) break
            lastId = batch.last().id
            // Agrupa os ids por ano: uma gravação por ano alcançado, não por filme.
            val byYear = HashMap<Int, MutableList<Int>>()
            for (row in batch) {
                // Titles with no dictionary entry are skipped and stay without a year; "matrix
                // [leg]" and "matrix" both look up the same entry.
                val year = years[yearKey(row.titleNormalized)] ?: continue
                byYear.getOrPut(year) { mutableListOf() }.add(row.id)
            }
            for ((year, ids) in byYear) {
                // Ids for one year are split into chunks of 500, so a year reached by 1200 movies
                // yields three writes of 500, 500 and 200.
                ids.chunked(UPDATE_CHUNK).forEach { chunk ->
                    movieDao.setYearIfMissing(chunk, year.toString())
                }
            }
        }
    }

    companion object {
        private const val BATCH = 1000
        private const val UPDATE_CHUNK = 500
        private const val CACHE_MAX_AGE_MS = 24L * 60 * 60 * 1000
        /**
         * Matches a trailing "[leg]" with optional whitespace inside and around the brackets; the
         * match is case-sensitive.
         */
        private val LEG_SUFFIX = Regex("""\s*\[\s*leg\s*\]\s*$""")

        /** "matrix" ou "matrix [leg]" da linha local → "matrix" (a chave do dicionário). */
        fun yearKey(titleNormalized: String): String =
            titleNormalized.replace(LEG_SUFFIX, "").trim()

        /**
         * Lê o {"y": {...}} em streaming. Anos fora de 1888..2100 são ignorados.
         */
        internal fun parse(file: File): Map<String, Int> {
            val years = HashMap<String, Int>()
            // Expects a top-level object; any other shape throws, which sync turns into a failed
            // Result and the download turns into false.
            JsonReader(file.bufferedReader()).use { reader ->
                reader.beginObject()
                while (reader.hasNext()) {
                    if (reader.nextName() == "y") {
                        reader.beginObject()
                        while (reader.hasNext()) {
                            val name = reader.nextName()
                            // nextInt throws on a non-integer value, which aborts the whole parse.
                            val year = reader.nextInt()
                            // For example, 1999 is kept while 0 and 3000 are dropped; a repeated
                            // key keeps its last value.
                            if (year in 1888..2100) years[name] = year
                        }
                        reader.endObject()
                    } else {
                        // Other top-level keys are skipped, so extra fields do not break parsing.
                        reader.skipValue()
                    }
                }
                reader.endObject()
            }
            return years
        }

        suspend fun downloadFromPanel(target: File): Boolean =
            withContext(Dispatchers.IO) {
                runCatching {
                    val request = Request.Builder()
                        .url("${AppEnvironment.panelBaseUrl}/downloads/movie_years.json")
                        .build()
                    NetworkModule.panelHttpClient.newCall(request).execute().use { response ->
                        if (!response.isSuccessful) return@use false
                        // The temp file sits beside the target, so the rename below stays within
                        // one directory.
                        val tmp = File(target.parentFile, target.name + ".tmp")
                        val body = response.body ?: return@use false
                        // Baixa para um .tmp e valida antes de trocar: uma resposta
                        // inválida não substitui o cache atual.
                        body.byteStream().use { input ->
                            tmp.outputStream().use { input.copyTo(it) }
                        }
                        if (parse(tmp).isEmpty()) {
                            tmp.delete()
                            return@use false
                        }
                        // The result of renameTo becomes the return value; if the rename fails,
                        // the temp file stays behind.
                        tmp.renameTo(target)
                    }
                }.getOrDefault(false)
            }
    }
}
