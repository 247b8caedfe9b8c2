/*
 * Checks that the main TelvitorDatabase and a ProfileDatabase opened for the profile id "kids1"
 * each keep their own favourites, ratings, watch history and playback progress. Rows written to
 * one database are asserted to be absent from the other. The test ends by deleting the profile
 * database and expecting a later get for the same id to open an empty one.
 */
package com.telvitor.app.core.db

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** On the Room side: each profile's own database keeps its favourites, ratings, history and progress. */
@RunWith(RobolectricTestRunner::class)
class ProfileDatabasesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Every row is 60_000 ms into 600_000 ms; the season is 1 only when a seriesId is given, so
     * movie rows get a null season.
     */
    private fun progress(id: Int, type: String, seriesId: Int?, episode: Int?, updatedAt: Long) = PlaybackProgressEntity(
        contentId = id, contentType = type, seriesId = seriesId, seasonNumber = seriesId?.let { 1 },
        episodeNumber = episode, title = "T$id", positionMs = 60_000, durationMs = 600_000,
        playableUrl = "http://127.0.0.1/x/$id.mp4", posterUrl = null, backdropUrl = null,
        thumbnailPath = null, updatedAt = updatedAt,
    )

    @Test
    fun mainAndOtherProfileKeepTheirOwnRows() = runBlocking {
        val main = TelvitorDatabase.getInstance(context)
        val kids = ProfileDatabase.get(context, "kids1")

        main.favoriteDao().upsert(FavoriteEntity("MOVIE_1", 1, "MOVIE", "Um", null, addedAt = 1))
        main.favoriteDao().upsert(FavoriteEntity("MOVIE_2", 2, "MOVIE", "Dois", null, addedAt = 2))
        kids.favoriteDao().upsert(FavoriteEntity("SERIES_9", 9, "SERIES", "Nove", null, addedAt = 3))
        // The first emission lists newer addedAt first, MOVIE_2 (2) before MOVIE_1 (1), and the
        // kids' SERIES_9 does not appear in the main database.
        assertEquals(listOf("MOVIE_2", "MOVIE_1"), main.favoriteDao().observeAll().first().map { it.key })
        assertEquals(listOf("SERIES_9"), kids.favoriteDao().observeAll().first().map { it.key })
        main.favoriteDao().deleteByKey("MOVIE_2")
        assertNull(main.favoriteDao().findByKey("MOVIE_2"))

        kids.ratingDao().upsert(RatingEntity("MOVIE_1", 1, "MOVIE", "Um", null, 2, "Ação", null, ratedAt = 5))
        assertEquals(2, kids.ratingDao().findByKey("MOVIE_1")?.rating)
        // The rating lives only in the kids database; the main database's lookup for the same key
        // is null.
        assertNull(main.ratingDao().findByKey("MOVIE_1"))

        kids.watchHistoryDao().upsert(WatchHistoryEntity("SERIES_7", 7, "SERIES", "Sete", null, 1, 2, updatedAt = 10))
        kids.watchHistoryDao().upsert(WatchHistoryEntity("MOVIE_3", 3, "MOVIE", "Três", null, updatedAt = 20))
        // History is ordered by updatedAt, newest first: MOVIE_3 at 20 before SERIES_7 at 10.
        assertEquals(listOf("MOVIE_3", "SERIES_7"), kids.watchHistoryDao().observeAll().first().map { it.id })

        val dao = kids.playbackProgressDao()
        dao.upsert(progress(100, "MOVIE", null, null, updatedAt = 1))
        dao.upsert(progress(201, "EPISODE", 20, 1, updatedAt = 2))
        dao.upsert(progress(202, "EPISODE", 20, 2, updatedAt = 3))
        assertEquals(60_000L, dao.findById(100)?.positionMs)
        // Among the episodes of series 20, the one with the highest updatedAt wins: 202 at 3 over
        // 201 at 2.
        assertEquals(202, dao.findLatestForSeries(20)?.contentId)
        assertEquals(setOf(201, 202), dao.findAllForSeries(20).map { it.contentId }.toSet())
        dao.deleteById(100)
        // With the movie row deleted, the two episodes remain, newest first; the main database's
        // progress table stays empty.
        assertEquals(listOf(202, 201), dao.observeRecent(10).first().map { it.contentId })
        assertEquals(0, main.playbackProgressDao().observeRecent(10).first().size)

        ProfileDatabase.delete(context, "kids1")
        // After delete, get for the same id opens a fresh database with no favourites.
        assertEquals(0, ProfileDatabase.get(context, "kids1").favoriteDao().observeAll().first().size)
    }
}
