package com.telvitor.app.data

import com.telvitor.app.data.catalog.CatalogResult
import com.telvitor.app.data.catalog.M3uCatalogDataSource
import com.telvitor.app.data.catalog.M3uIngestResult
import com.telvitor.app.data.repository.CatalogFilter
import com.telvitor.app.data.repository.LanguageFilter
import com.telvitor.app.data.repository.MovieLanguageRegistry
import com.telvitor.stubs.StandIns
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CatalogJobsTest {
    /**
     * Any non-Success result fails the cast, so the test fails at the call that went wrong.
     */
    private fun <T> CatalogResult<T>.ok(): T = (this as CatalogResult.Success).data

    /** Categories, items, details and lookup by id from the content server; blocked categories hidden. */
    @Test
    fun catalogFromContentServer() = runBlocking {
        val repo = AppGraph.catalog()
        assertEquals(listOf("Lançamentos", "Drama", "Animação"), repo.loadCategories().ok().map { it.name })
        assertEquals(listOf(101, 102, 103), repo.loadMoviesForCategory("23").ok().map { it.id }.sorted())
        assertTrue(repo.loadMoviesForCategory("90").ok().isEmpty())
        assertTrue(repo.loadSeriesForCategory("290").ok().isEmpty())
        assertEquals("Cartas ao Mar", repo.resolveMoviesByIds(listOf(106))[106]?.title)
        val details = repo.loadMovieDetails(101).ok()
        assertEquals(900101, details.tmdbId)
        assertEquals(listOf("Marina Lopes", "Rafael Duarte"), details.castNames)
        val series = repo.loadSeriesDetails(301).ok()
        assertEquals(listOf(1, 2), series.episodesBySeason.keys.sorted())
        // A season-1 episode's playable URL ends in its stream id and ".mp4".
        assertTrue(series.episodesBySeason.getValue(1).first().playableUrl.endsWith("/30111.mp4"))
    }

    /** A content server that can't be reached is asked through the panel's relay. */
    @Test
    fun relayFallbackThroughPanel() = runBlocking {
        // Nothing is expected to answer on port 9 of the loopback address, so the repository has
        // to go through the panel's relay and still gets the same three categories.
        val repo = AppGraph.catalog(AppGraph.session(dns = "http://127.0.0.1:9"))
        assertEquals(3, repo.loadCategories().ok().size)
    }

    /** Index filled from the content server, then filtered pages, counts, options, search, title match and write-back. */
    @Test
    fun localIndex() = runBlocking {
        val index = AppGraph.index()
        assertEquals(CatalogResult.Success(Unit), index.ensureMoviesIndexed("__todos__"))
        val all = CatalogFilter()
        assertEquals(9, index.countMovies(all))
        // In pages of two, offset 0 gives 101, 102 and offset 2 gives 104, 103 within category
        // "23".
        assertEquals(listOf(101, 102), index.queryMovies(all.copy(categoryId = "23"), 2, 0).map { it.id })
        assertEquals(listOf(104, 103), index.queryMovies(all.copy(categoryId = "23"), 2, 2).map { it.id })
        assertEquals(setOf(105, 106, 108), index.queryMovies(all.copy(minRating = 7.6), 20, 0).map { it.id }.toSet())
        // Of the nine indexed movies only 104 is subtitled, and eight count as dubbed.
        assertEquals(listOf(104), index.queryMovies(all.copy(language = LanguageFilter.LEGENDADOS), 20, 0).map { it.id })
        assertEquals(8, index.countMovies(all.copy(language = LanguageFilter.DUBLADOS)))
        assertEquals(listOf(103, 104), index.searchMovies("lisboa", 10, 0).map { it.id }.sorted())
        // The capitalized query counts the same two movies the lowercase search returned.
        assertEquals(2, index.countSearchMovies("Lisboa"))
        assertEquals(listOf(105), index.findMoviesByNormalizedTitles(listOf("a casa do rio")).map { it.id })
        index.enrichMovie(105, "Drama, Família", "Brasil", "2019", 8.0)
        // The enrichment's genre and year are queryable at once: filtering for "Família" in
        // category "27" finds movie 105 with year "2019".
        assertEquals("2019", index.queryMovies(all.copy(genre = "Família", categoryId = "27"), 5, 0).single().year)
        // The genre options for "__todos__" are exactly "Drama" and "Família" after the
        // enrichment.
        assertEquals(listOf("Drama", "Família"), index.movieGenreOptions("__todos__"))
        assertEquals(CatalogResult.Success(Unit), index.ensureSeriesIndexed("__todos__"))
        assertEquals(4, index.countSeries(all))
    }

    /** Movie years from the panel's movie_years.json fill the index; the dub/leg pair is registered. */
    @Test
    fun movieYearsAndLanguages() = runBlocking {
        AppGraph.session()
        val dao = AppGraph.db.catalogMovieDao()
        val index = AppGraph.index()
        index.ensureMoviesIndexed("__todos__")
        // Indexing from the content server leaves movie 101 without a year; the years come only
        // from the sync below.
        assertTrue(dao.findByIds(listOf(101)).single().year == null)
        // MovieYearsSync reads movie_years.json from the app's files directory and writes the
        // years into the movie table.
        com.telvitor.app.data.repository.MovieYearsSync(dao, java.io.File(AppGraph.context.filesDir, "movie_years.json")).sync()
        assertEquals("2024", dao.findByIds(listOf(101)).single().year)
        assertEquals("2023", dao.findByIds(listOf(104)).single().year)
        MovieLanguageRegistry.init(AppGraph.context) { null }
        MovieLanguageRegistry.refresh(dao, null)
        assertEquals(com.telvitor.app.data.repository.MovieLanguages.PT, MovieLanguageRegistry.languagesOf(105, "A Casa do Rio"))
    }

    /** The M3U playlist ingests movies, series and episodes into the index. */
    @Test
    fun m3uIngest() = runBlocking {
        val session = AppGraph.session()
        val db = AppGraph.db
        val url = "${StandIns.contentUrl}/get.php?username=${StandIns.username}&password=${StandIns.password}&type=m3u_plus"
        val result = M3uCatalogDataSource(db.catalogMovieDao(), db.catalogSeriesDao(), db.catalogEpisodeDao()).ingest(url)
        assertEquals(10, (result as M3uIngestResult.Success).movies)
        val repo = AppGraph.catalog(session.copy(m3uUrl = url))
        // Through the M3U path the category id is the group name, here "Drama".
        assertEquals("Drama", repo.resolveMoviesByIds(listOf(105))[105]?.categoryId)
        // Series ingested from the playlist are found by their normalized title; this one has
        // seasons 1 and 2.
        val fronteira = db.catalogSeriesDao().findByNormalizedTitles(listOf("fronteira norte")).single()
        assertEquals(listOf(1, 2), repo.loadSeriesDetails(fronteira.id).ok().episodesBySeason.keys.sorted())
    }

    /** TelvitorApp.clearCatalogCache empties the index tables. */
    @Test
    fun clearCatalog() = runBlocking {
        val index = AppGraph.index()
        index.ensureMoviesIndexed("__todos__")
        val db = AppGraph.db
        assertTrue(db.catalogMovieDao().countAll() > 0)
        AppGraph.app.clearCatalogCache()
        // clearCatalogCache returns before the tables are empty, so this polls up to 50 times at
        // 100 ms, about 5 s, before asserting.
        repeat(50) { if (db.catalogMovieDao().countAll() > 0 || db.syncMetadataDao().find("movies") != null) Thread.sleep(100) }
        assertEquals(0, db.catalogMovieDao().countAll())
        assertEquals(null, db.syncMetadataDao().find("movies"))
    }
}
