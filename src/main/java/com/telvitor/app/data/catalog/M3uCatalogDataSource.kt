/*
 * Downloads an M3U playlist over HTTP and reads it line by line. Each #EXTINF line is paired with
 * the URL line that follows it, and the pair becomes either a movie or a series-plus-episode
 * entity that is upserted into Room in batches. ingest owns the network call, the overall time
 * limit and the mapping of failures to Error results, and it delegates to parseAndIngest.
 * parseAndIngest keeps the batch buffers, the set of series already seen and the episode counters
 * for a single run. It calls parseEntry on each pair, and parseEntry uses stableSeriesId to turn a
 * series name into a numeric id.
 */
package com.telvitor.app.data.catalog

import com.telvitor.app.core.db.CatalogEpisodeDao
import com.telvitor.app.core.db.CatalogEpisodeEntity
import com.telvitor.app.core.db.CatalogMovieDao
import com.telvitor.app.core.db.CatalogMovieEntity
import com.telvitor.app.core.db.CatalogSeriesDao
import com.telvitor.app.core.db.CatalogSeriesEntity
import com.telvitor.app.core.network.SharedHttpResources
import com.telvitor.app.domain.normalizeSearchText
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import okhttp3.Request

/**
 * Lê uma playlist M3U e alimenta o catálogo local (Room) com filmes, séries e episódios.
 * Filmes e séries são distinguidos pelo padrão da URL de stream (/movie/ vs /series/), e os
 * números de temporada/episódio são extraídos do título (S01E01) quando presentes.
 */
class M3uCatalogDataSource(
    private val movieDao: CatalogMovieDao,
    private val seriesDao: CatalogSeriesDao,
    private val episodeDao: CatalogEpisodeDao,
) {
    /**
     * Cliente HTTP que reaproveita o dispatcher e o pool de conexões compartilhados em
     * `SharedHttpResources`.
     */
    private val httpClient by lazy {
        // Created on first use. The 180 s read timeout limits each individual socket read, while
        // the whole download is capped separately by withTimeout in ingest.
        okhttp3.OkHttpClient.Builder()
            .dispatcher(SharedHttpResources.dispatcher)
            .connectionPool(SharedHttpResources.connectionPool)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(180, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Never throws for the failures it catches; it returns Success with counts or Error with a
     * user-facing message. Batches already flushed before a failure stay in the database.
     */
    suspend fun ingest(m3uUrl: String): M3uIngestResult {
        return try {
            // Limite total para baixar e processar a lista inteira.
            kotlinx.coroutines.withTimeout(2_500L * 60) {
                // execute() blocks the thread, so the call runs on the IO dispatcher.
                kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                    val request = Request.Builder().url(m3uUrl).build()
                    httpClient.newCall(request).execute().use { response ->
                        if (!response.isSuccessful) {
                            // Returns the Error as the value of the withContext block, so the try
                            // expression yields it without throwing.
                            return@withContext M3uIngestResult.Error("A lista M3U respondeu com erro HTTP ${response.code}.")
                        }
                        val body = response.body
                            ?: return@withContext M3uIngestResult.Error("Lista M3U vazia.")

                        // The body is streamed through an 8 KB buffer rather than loaded whole.
                        // The nested use blocks close the reader and the response even if parsing
                        // throws.
                        BufferedReader(InputStreamReader(body.byteStream(), Charsets.UTF_8), 8192).use { reader ->
                            parseAndIngest(reader)
                        }
                    }
                }
            }
        } catch (_: kotlinx.coroutines.TimeoutCancellationException) {
            M3uIngestResult.Error("A lista M3U demorou demais para baixar/processar (mais de 2min30s).")
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (_: SocketTimeoutException) {
            M3uIngestResult.Error("A lista M3U demorou demais para responder (timeout).")
        } catch (_: UnknownHostException) {
            M3uIngestResult.Error("Não foi possível resolver o endereço da lista M3U.")
        } catch (_: IOException) {
            // This catch must stay after the SocketTimeoutException and UnknownHostException
            // catches, because both are IOException subclasses and would otherwise land here.
            M3uIngestResult.Error("Falha de rede ao baixar a lista M3U.")
        } catch (_: Exception) {
            M3uIngestResult.Error("Erro inesperado ao processar a lista M3U.")
        }
    }

    /**
     * Flushes each buffer whenever it reaches BATCH_SIZE and once more after the last line. Each
     * count includes every parsed entry, even when the same id appears twice and is simply
     * upserted again.
     */
    private suspend fun parseAndIngest(reader: BufferedReader): M3uIngestResult {
        val movies = ArrayList<CatalogMovieEntity>(BATCH_SIZE)
        val series = ArrayList<CatalogSeriesEntity>(BATCH_SIZE)
        val episodes = ArrayList<CatalogEpisodeEntity>(BATCH_SIZE)
        // Evita gravar a mesma série mais de uma vez.
        val seenSeriesIds = HashSet<Int>()
        // Último número de episódio visto por série nesta leitura, usado como fallback
        // quando o título não traz S01E01 explícito.
        val episodeCounters = HashMap<Int, Int>()

        var movieCount = 0
        var seriesCount = 0
        var episodeCount = 0

        // Holds the most recent #EXTINF until a URL line arrives. A second #EXTINF overwrites it,
        // while other # lines such as #EXTM3U leave it untouched.
        var pendingInf: String? = null
        var line = reader.readLine()
        while (line != null) {
            val trimmed = line.trim()
            when {
                trimmed.startsWith("#EXTINF") -> pendingInf = trimmed
                // Any non-empty line that does not start with # is treated as a URL. Clearing
                // pendingInf means one #EXTINF pairs with only one URL, and a URL with no #EXTINF
                // before it is skipped.
                trimmed.isNotEmpty() && !trimmed.startsWith("#") -> {
                    val inf = pendingInf
                    pendingInf = null
                    if (inf != null) {
                        when (val parsed = parseEntry(inf, trimmed, episodeCounters)) {
                            is ParsedEntry.Movie -> {
                                movies.add(parsed.entity)
                                movieCount++
                                if (movies.size >= BATCH_SIZE) {
                                    movieDao.upsertAll(movies)
                                    movies.clear()
                                }
                            }
                            is ParsedEntry.Episode -> {
                                // add returns false for a series seen earlier in this run. The
                                // series row therefore comes from its first episode, including
                                // that episode's logo, and seriesCount counts distinct series.
                                if (seenSeriesIds.add(parsed.series.id)) {
                                    series.add(parsed.series)
                                    seriesCount++
                                    if (series.size >= BATCH_SIZE) {
                                        seriesDao.upsertAll(series)
                                        series.clear()
                                    }
                                }
                                // Every episode is buffered, whether or not its series was new.
                                episodes.add(parsed.episode)
                                episodeCount++
                                if (episodes.size >= BATCH_SIZE) {
                                    episodeDao.upsertAll(episodes)
                                    episodes.clear()
                                }
                            }
                            null -> Unit
                        }
                    }
                }
            }
            line = reader.readLine()
        }

        // Writes whatever is left after the loop; a playlist smaller than BATCH_SIZE is written
        // only here.
        if (movies.isNotEmpty()) movieDao.upsertAll(movies)
        if (series.isNotEmpty()) seriesDao.upsertAll(series)
        if (episodes.isNotEmpty()) episodeDao.upsertAll(episodes)

        return M3uIngestResult.Success(movieCount, seriesCount, episodeCount)
    }

    /**
     * info is the full #EXTINF line, and the title is the text after its last comma. For example,
     * group-title="SÉRIES • Drama" gives the category "Drama". When there is no "•",
     * substringAfter returns the whole group title, and an empty group gives a null category.
     */
    private fun parseEntry(info: String, url: String, episodeCounters: HashMap<Int, Int>): ParsedEntry? {
        val groupTitle = GROUP_TITLE_REGEX.find(info)?.groupValues?.get(1)?.trim().orEmpty()
        val logo = TVG_LOGO_REGEX.find(info)?.groupValues?.get(1)?.trim()?.takeIf { it.isNotBlank() }
        val rawTitle = info.substringAfterLast(',').trim()
        // "FILMES • Categoria" / "SÉRIES • Categoria" — a parte depois do "•" é a categoria real
        // dentro da seção; a seção em si (parte antes do "•") não usamos para nada.
        val category = groupTitle.substringAfter("•").trim().takeIf { it.isNotBlank() }

        // The movie pattern is tested first. For example, ".../movie/a/b/123.mp4" gives id 123 and
        // extension mp4; a URL matching neither pattern makes the entry null.
        val movieUrlMatch = MOVIE_URL_REGEX.find(url)
        val seriesUrlMatch = SERIES_URL_REGEX.find(url)

        return when {
            movieUrlMatch != null -> {
                val (id, ext) = movieUrlMatch.destructured
                // Ids too large for Int also fail toIntOrNull, and the entry is dropped.
                val vodId = id.toIntOrNull() ?: return null
                ParsedEntry.Movie(
                    CatalogMovieEntity(
                        id = vodId,
                        title = rawTitle.ifBlank { "Sem título" },
                        posterUrl = logo,
                        categoryId = category,
                        genre = null,
                        country = null,
                        year = null,
                        rating = null,
                        added = 0L,
                        titleNormalized = normalizeSearchText(rawTitle),
                        ext = ext,
                    )
                )
            }
            seriesUrlMatch != null -> {
                val (id, ext) = seriesUrlMatch.destructured
                val episodeId = id.toIntOrNull() ?: return null
                // A title with a season/episode marker names its series by the text before the
                // marker. Otherwise all entries with the same group category share one series, and
                // the entry's own title is used only when there is no category.
                val seriesName = SEASON_EPISODE_REGEX.find(rawTitle)
                    ?.let { rawTitle.substring(0, it.range.first).trim() }
                    ?.takeIf { it.isNotBlank() }
                    ?: category ?: rawTitle
                val seriesId = stableSeriesId(seriesName)

                // "Show S02E05" gives season 2, episode 5. The pattern is case-insensitive by
                // character class and allows spaces before the E, as in "s1 e3".
                val seMatch = SEASON_EPISODE_REGEX.find(rawTitle)
                val (seasonNumber, episodeNumber) = if (seMatch != null) {
                    val groups = seMatch.groupValues
                    (groups[1].toIntOrNull() ?: 1) to (groups[2].toIntOrNull() ?: 1)
                } else {
                    // With no marker, the season is 1 and the episode is the last number stored
                    // for this series plus one; for example, a stored 4 yields 5. Explicit markers
                    // also update the counter, so an unmarked entry after S02E07 becomes season 1,
                    // episode 8.
                    val next = (episodeCounters[seriesId] ?: 0) + 1
                    1 to next
                }
                episodeCounters[seriesId] = episodeNumber
                ParsedEntry.Episode(
                    series = CatalogSeriesEntity(
                        id = seriesId,
                        title = seriesName.ifBlank { "Sem título" },
                        posterUrl = logo,
                        categoryId = category,
                        genre = null,
                        year = null,
                        rating = null,
                        added = 0L,
                        titleNormalized = normalizeSearchText(seriesName),
                    ),
                    episode = CatalogEpisodeEntity(
                        id = episodeId,
                        seriesId = seriesId,
                        season = seasonNumber,
                        episode = episodeNumber,
                        title = "Episódio $episodeNumber",
                        ext = ext,
                    ),
                )
            }
            else -> null
        }
    }

    /**
     * A M3U não traz ID numérico de série, então o ID é derivado de forma estável do nome
     * normalizado.
     */
    private fun stableSeriesId(name: String): Int {
        // Masking with 0x7FFFFFFF clears the sign bit, so the id is never negative. Names that
        // normalize to the same text always map to the same id, across runs as well.
        return normalizeSearchText(name).hashCode() and 0x7FFFFFFF
    }

    /**
     * The possible outcomes of parseEntry; a null return means the pair is skipped.
     */
    sealed class ParsedEntry {
        data class Movie(val entity: CatalogMovieEntity) : ParsedEntry()
        data class Episode(val series: CatalogSeriesEntity, val episode: CatalogEpisodeEntity) : ParsedEntry()
    }

    companion object {
        /**
         * The number of rows buffered per entity type before an upsert, also used as each buffer's
         * initial capacity.
         */
        private const val BATCH_SIZE = 500

        /**
         * Captures the quoted attribute value up to the next double quote.
         */
        private val GROUP_TITLE_REGEX = Regex("""group-title="([^"]*)"""")
        private val TVG_LOGO_REGEX = Regex("""tvg-logo="([^"]*)"""")
        /**
         * Anchored at the end of the URL, with trailing whitespace allowed. Group 1 is the numeric
         * id and group 2 is the extension.
         */
        private val MOVIE_URL_REGEX = Regex("""/movie/[^/]+/[^/]+/(\d+)\.(\w+)\s*$""")
        private val SERIES_URL_REGEX = Regex("""/series/[^/]+/[^/]+/(\d+)\.(\w+)\s*$""")
        private val SEASON_EPISODE_REGEX = Regex("""[Ss](\d+)\s*[Ee](\d+)""")
    }
}
