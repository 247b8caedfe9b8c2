/*
 * Checks data rules mostly in isolation: progress thresholds and the merge of remote progress,
 * profile name rules and the PIN lockout over an in-memory KeyValueStore with a test clock, a
 * category source that must refetch after a failure and encode credentials in stream URLs, and the
 * M3U parser. The two HTTP tests serve fixed bodies from com.sun.net.httpserver on an ephemeral
 * loopback port and stop it before checking results.
 */
package com.telvitor.app.data

import com.sun.net.httpserver.HttpServer
import com.telvitor.app.data.catalog.CatalogDataSource
import com.telvitor.app.data.catalog.M3uCatalogDataSource
import com.telvitor.app.data.catalog.M3uIngestResult
import com.telvitor.app.data.catalog.XtreamVodStream
import com.telvitor.app.data.profile.KeyValueStore
import com.telvitor.app.data.profile.NameCheck
import com.telvitor.app.data.profile.PinGuard
import com.telvitor.app.data.profile.Profile
import com.telvitor.app.data.profile.ProfileRules
import com.telvitor.app.data.repository.isPlaybackCompleted
import com.telvitor.app.data.repository.shouldEnterContinueWatching
import com.telvitor.app.data.sync.ProgressSyncMerge
import com.telvitor.app.data.sync.RemoteProgress
import com.telvitor.app.domain.PlaybackContentType
import com.telvitor.app.domain.PlaybackProgress
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataRulesTest {
    @Test
    fun progressThresholdsAndSyncMerge() {
        // 30 s of a 100-minute movie stays out of continue watching, 10 minutes goes in, and
        // 5,900,000 of 6,000,000 ms counts as completed.
        assertFalse(shouldEnterContinueWatching(30_000, 6_000_000))
        assertTrue(shouldEnterContinueWatching(600_000, 6_000_000))
        assertTrue(isPlaybackCompleted(5_900_000, 6_000_000))
        val local = PlaybackProgress(5, PlaybackContentType.MOVIE, title = "T", positionMs = 1, durationMs = 9, playableUrl = "u",
            thumbnailPath = "/t.png", updatedAt = 1_700_000_000_000)
        // The remote record's times are in seconds: position 120 and duration 5400, and the last
        // value is a timestamp in seconds, compared with the local updatedAt in milliseconds.
        fun remote(at: Long) = RemoteProgress("movie", 5, null, null, null, "T", null, null, 120, 5400, "tv", at)
        // The local row was updated at 1_700_000_000_000 ms; a remote stamp of 1_600_000_000 s is
        // older and is not applied, while 1_800_000_000 s is newer and is.
        assertFalse(ProgressSyncMerge.shouldApply(local, remote(1_600_000_000)))
        assertTrue(ProgressSyncMerge.shouldApply(local, remote(1_800_000_000)))
        // With no local row, a remote record of duration 0 is still not applied.
        assertFalse(ProgressSyncMerge.shouldApply(null, remote(1_800_000_000).copy(durationS = 0)))
        val merged = ProgressSyncMerge.toLocal(remote(1_800_000_000), "u2", local)
        // toLocal scales seconds to milliseconds: 120 s becomes 120_000 ms and 1_800_000_000 s
        // becomes 1_800_000_000_000 ms.
        assertEquals(listOf(120_000L, 1_800_000_000_000L), listOf(merged.positionMs, merged.updatedAt))
        // The remote record has no thumbnail, so the local "/t.png" is kept.
        assertEquals("/t.png", merged.thumbnailPath)
    }

    @Test
    fun profileRulesAndPinLockout() {
        val all = listOf(Profile("main", "Perfil principal"), Profile("abc123", "Ana"))
        // Names are trimmed and inner runs of spaces collapse: "  Bia   Luz " becomes "Bia Luz".
        assertEquals(NameCheck.Ok("Bia Luz"), ProfileRules.checkName("  Bia   Luz ", all))
        // Duplicates are found regardless of case: "ana" clashes with "Ana".
        assertEquals(NameCheck.Duplicate, ProfileRules.checkName("ana", all))
        // 17 characters are over the limit.
        assertEquals(NameCheck.TooLong, ProfileRules.checkName("x".repeat(17), all))
        // The profile with id "main" cannot be deleted, and with 5 profiles no new one can be
        // created.
        assertFalse(ProfileRules.canDelete(all[0], all))
        assertFalse(ProfileRules.canCreate(5))
        val map = HashMap<String, String>()
        // An in-memory store: putting null removes the key, and booleans are kept as their string
        // form.
        val kv = object : KeyValueStore {
            override fun getString(key: String) = map[key]
            override fun putString(key: String, value: String?) { if (value == null) map.remove(key) else map[key] = value }
            override fun getBoolean(key: String, default: Boolean) = map[key]?.toBoolean() ?: default
            override fun putBoolean(key: String, value: Boolean) { map[key] = value.toString() }
        }
        var now = 0L
        // The clock reads the local now, so the test moves time by assigning it.
        val pin = PinGuard(kv) { now }
        pin.setPin("1234")
        assertEquals(PinGuard.Result.Ok, pin.verify("1234"))
        // Each wrong PIN lowers the remaining count: 4, 3, 2, 1 over the first four tries.
        repeat(4) { assertEquals(PinGuard.Result.Wrong(4 - it), pin.verify("0000")) }
        // The fifth wrong PIN locks for 60 s.
        assertEquals(PinGuard.Result.Locked(60), pin.verify("0000"))
        // A new PinGuard on the same store is still locked and refuses even the right PIN, so the
        // lock is kept in the store.
        assertEquals(PinGuard.Result.Locked(60), PinGuard(kv) { now }.verify("1234"))
        now = 61_000
        // At 61_000 ms the 60 s lock has passed and the right PIN is accepted again.
        assertEquals(PinGuard.Result.Ok, pin.verify("1234"))
    }

    /** A failed category fetch is not kept, so blocked categories are filtered once it succeeds; a space in a credential is %20 in a stream URL. */
    @Test
    fun catalogSourceBlockedCategoriesAndStreamUrls() = runBlocking {
        var calls = 0
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val b = """[{"category_id":"9","category_name":"Adultos"},{"category_id":"1","category_name":"Drama"}]""".toByteArray()
            // The first request gets status 500 and every later one 200, with the same body.
            ex.sendResponseHeaders(if (calls++ == 0) 500 else 200, b.size.toLong()); ex.responseBody.use { it.write(b) }
        }
        server.start()
        val base = "http://127.0.0.1:${server.address.port}"
        val source = CatalogDataSource(base, "ana maria", "p w")
        // The failed fetch yields an empty set; the second call fetches again instead of reusing
        // it and reports only category "9".
        assertEquals(emptySet<String>(), source.blockedMovieCategoryIds())
        assertEquals(setOf("9"), source.blockedMovieCategoryIds())
        server.stop(0)
        // toMovieItem is an extension declared inside CatalogDataSource, so it is called within
        // with(source); the URL is built from base, user, password, stream id and extension.
        val movie = with(source) { XtreamVodStream(42, "Filme", null, "mkv", "1", null, null).toMovieItem() }
        // Spaces in the user and password become %20, not +.
        assertEquals("$base/movie/ana%20maria/p%20w/42.mkv", movie.playableUrl)
    }

    @Test
    fun m3uLineParser() = runBlocking {
        // One movie group, two entries in a series group (one with an sNNeNN mark, one without)
        // and one live channel.
        val playlist = """
            #EXTM3U
            #EXTINF:-1 tvg-logo="http://l/1.png" group-title="FILMES • Ação",Filme Um
            http://h/movie/u/p/11.mkv
            #EXTINF:-1 group-title="SÉRIES • Drama",Casa s02e05
            http://h/series/u/p/21.mp4
            #EXTINF:-1 group-title="SÉRIES • Drama",Casa sem marca
            http://h/series/u/p/22.mp4
            #EXTINF:-1 group-title="CANAIS",Canal
            http://h/live/u/p/9.ts
        """.trimIndent()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex -> val b = playlist.toByteArray(); ex.sendResponseHeaders(200, b.size.toLong()); ex.responseBody.use { it.write(b) } }
        server.start()
        val db = AppGraph.db
        val result = M3uCatalogDataSource(db.catalogMovieDao(), db.catalogSeriesDao(), db.catalogEpisodeDao())
            .ingest("http://127.0.0.1:${server.address.port}/list.m3u")
        server.stop(0)
        // One movie is ingested: the live channel is not counted as a movie.
        assertEquals(M3uIngestResult.Success(1, 2, 2), result)
        val movie = db.catalogMovieDao().findByIds(listOf(11)).single()
        // The category is the group-title text after "FILMES • ", the extension comes from the
        // stream URL and the poster from tvg-logo.
        assertEquals(listOf("Ação", "mkv", "http://l/1.png"), listOf(movie.categoryId, movie.ext, movie.posterUrl))
        val series = db.catalogSeriesDao().findByNormalizedTitles(listOf("casa")).single()
        // "Casa s02e05" becomes series "casa" with season 2, episode 5.
        assertEquals(listOf(2 to 5), db.catalogEpisodeDao().findBySeriesId(series.id).map { it.season to it.episode })
        val unmarked = db.catalogSeriesDao().findByNormalizedTitles(listOf("drama")).single()
        // The entry without a season and episode mark goes to a series named after its group,
        // "drama", as season 1, episode 1.
        assertEquals(listOf(1 to 1), db.catalogEpisodeDao().findBySeriesId(unmarked.id).map { it.season to it.episode })
    }
}
