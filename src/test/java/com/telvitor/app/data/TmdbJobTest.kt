/*
 * Checks that a TmdbRepository built with the key string TelvitorApp uses returns cast, details,
 * trending titles, genres and title matches from the StandIns TMDb endpoint, and that poster URLs
 * share that endpoint's host.
 */
package com.telvitor.app.data

import com.telvitor.app.data.repository.TmdbRepository
import com.telvitor.app.data.tmdb.TmdbImageUrls
import com.telvitor.stubs.StandIns
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The TMDb repository as TelvitorApp builds it (placeholder key) against the TMDb stand-in. */
@RunWith(RobolectricTestRunner::class)
class TmdbJobTest {
    @Test
    fun tmdbRepository() = runBlocking {
        StandIns.start()
        val tmdb = TmdbRepository("YOUR_TMDB_API_KEY")
        assertTrue(tmdb.movieCast(900101).isNotEmpty())
        assertNotNull(tmdb.movieDetails(900101)?.backdropPath)
        assertTrue(tmdb.trendingMovies().isNotEmpty())
        assertTrue(tmdb.movieGenres().any { it.name == "Ação" })
        val match = tmdb.findMovieByTitle("O Último Farol (2024)")
        assertEquals(900101, match?.id)
        // The image base is the API base without its trailing "3/", so a poster path comes out as
        // that base plus "t/p/w500/" plus the path.
        assertTrue(TmdbImageUrls.poster("/p.png")!!.startsWith(StandIns.tmdbUrl.removeSuffix("3/") + "t/p/w500/"))
    }
}
