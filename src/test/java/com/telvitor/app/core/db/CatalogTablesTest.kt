/*
 * Checks the catalog DAOs of the shared TelvitorDatabase against a small fixture of three movies,
 * two episodes and one sync-metadata row. Every assertion reads back rows upserted earlier in the
 * same method, so changing the fixture changes the expected ids, orders and counts.
 */
package com.telvitor.app.core.db

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** On the Room side: the catalog tables of the main database answer the index's queries. */
@RunWith(RobolectricTestRunner::class)
class CatalogTablesTest {
    private val db = TelvitorDatabase.getInstance(ApplicationProvider.getApplicationContext<Context>())

    /**
     * Every movie gets genre "Ação, Aventura", country "BR", rating 7.0 and its lowercased title
     * as the normalized title; the poster defaults to "p", so only movie 2 has none.
     */
    private fun movie(id: Int, title: String, category: String, year: String?, added: Long, poster: String? = "p") =
        CatalogMovieEntity(id, title, poster, category, "Ação, Aventura", "BR", year, 7.0, added, title.lowercase())

    @Test
    fun moviesAreFoundByCategoryTitleAndIdAndGetTheirYears() = runBlocking {
        val dao = db.catalogMovieDao()
        dao.upsertAll(listOf(
            movie(1, "Rio", "10", "2011", added = 1),
            movie(2, "Rio 2", "10", null, added = 2, poster = null),
            movie(3, "Rio", "11", "", added = 3),
        ))
        // Category "10" holds ids 1 and 2; the expected order 2, 1 is the reverse of their added
        // values 1 and 2.
        assertEquals(listOf(2, 1), dao.findByCategoryId("10").map { it.id })
        // The caller supplies the LIKE wildcards itself, and limit 10 with offset 0 covers all
        // three rows.
        assertEquals(listOf(3, 1, 2), dao.search("%rio%", 10, 0).map { it.id })
        // A prefix pattern is enough here: all three normalized titles start with "rio".
        assertEquals(3, dao.countSearch("rio%"))
        // Movies 1 and 3 share the title "Rio" in different categories and are paired both ways;
        // "Rio 2" has no partner.
        assertEquals(setOf(1 to 3, 3 to 1), dao.findDubLegPairs().map { it.dubId to it.legId }.toSet())

        // Both a null year (id 2) and an empty one (id 3) count as missing; id 1 with "2011" is
        // left out.
        assertEquals(listOf(2, 3), dao.noYearBatch(afterId = 0, limit = 10).map { it.id })
        // afterId skips ids up to and including 2, so paging goes by id.
        assertEquals(listOf(3), dao.noYearBatch(afterId = 2, limit = 10).map { it.id })
        assertEquals("rio 2", dao.noYearBatch(afterId = 0, limit = 1).single().titleNormalized)
        // Only missing years are filled: movie 1 keeps "2011" while movie 2 takes "2014".
        dao.setYearIfMissing(listOf(1, 2), "2014")
        assertEquals(listOf("2011", "2014"), dao.findByIds(listOf(1, 2)).sortedBy { it.id }.map { it.year })

        dao.enrich(3, "Drama", "PT", "1999", 8.5)
        val row = dao.findAllEnrichment().single { it.id == 3 }
        assertEquals(listOf("Drama", "PT", "1999"), listOf(row.genre, row.country, row.year))
        // enrich has no poster argument, so movie 3 keeps its "p".
        assertEquals("p", dao.findByIds(listOf(3)).single().posterUrl)

        db.catalogEpisodeDao().upsertAll(listOf(
            CatalogEpisodeEntity(92, 9, 2, 1, "S2E1"), CatalogEpisodeEntity(91, 9, 1, 1, "S1E1"),
        ))
        // The episodes were upserted as 92, 91 but come back as 91, 92.
        assertEquals(listOf(91, 92), db.catalogEpisodeDao().findBySeriesId(9).map { it.id })
        db.syncMetadataDao().upsert(SyncMetadataEntity("MOVIES", 5, 3))
        assertEquals(3, db.syncMetadataDao().find("MOVIES")?.itemCount)
    }
}
