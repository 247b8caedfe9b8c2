/*
 * Runs the data layer against real Room databases and the panel, with no UI. The first test builds
 * repositories over the main profile database and over a second database opened by name, to show
 * that favourites, ratings, resume points and history written to one never appear in the other.
 * The second pushes a resume point through one ProgressSyncService and polls it into another that
 * has its own database and the same mac. The third drives two ProfileStore and ProfileSyncService
 * pairs that share a mac, to show that a profile deleted on one side is removed on the other. The
 * first two tests clear what they wrote before they return.
 */
package com.telvitor.app.data

import com.telvitor.app.core.db.ProfileDatabase
import com.telvitor.app.data.panel.PanelRepository
import com.telvitor.app.data.profile.ProfileStore
import com.telvitor.app.data.profile.ProfileSyncService
import com.telvitor.app.data.profile.SharedPrefsKeyValueStore
import com.telvitor.app.data.repository.FavoriteRepository
import com.telvitor.app.data.repository.PlaybackProgressRepository
import com.telvitor.app.data.repository.RatingRepository
import com.telvitor.app.data.repository.WatchHistoryRepository
import com.telvitor.app.data.sync.ProgressSyncService
import com.telvitor.app.domain.FavoriteContentType
import com.telvitor.app.domain.PlaybackContentType
import com.telvitor.app.domain.PlaybackProgress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserDataJobsTest {
    /**
     * Every entry has a duration of 6_000_000 ms, season 1, episode 2 and a URL ending in
     * "/<id>.mp4". Only the position changes between calls, and it decides whether the entry is
     * still in progress: for example, 600_000 ms is 10% of the duration.
     */
    private fun progress(id: Int, posMs: Long, type: PlaybackContentType = PlaybackContentType.MOVIE, seriesId: Int? = null) =
        PlaybackProgress(id, type, seriesId, 1, 2, "Título $id", posMs, 6_000_000, "http://x/$id.mp4", updatedAt = System.currentTimeMillis())

    /** Favourites, ratings, history and resume points live in each profile's own database. */
    @Test
    fun perProfileUserData() = runBlocking {
        val main = AppGraph.db
        // A second profile database, opened by name; nothing written through main should show up
        // in it.
        val other = ProfileDatabase.get(AppGraph.context, "f6other")
        val history = WatchHistoryRepository(main.watchHistoryDao())
        // Completions reach history only through this callback, which is how the history assertion
        // below gets its row without any direct history write.
        val progressRepo = PlaybackProgressRepository(main.playbackProgressDao(), onCompleted = { history.recordCompletion(it) })
        // toggleFavorite reports true when the title ends up as a favourite, which it does on the
        // first toggle.
        assertTrue(FavoriteRepository(main.favoriteDao()).toggleFavorite(7, FavoriteContentType.MOVIE, "Sete", null))
        assertFalse(FavoriteRepository(other.favoriteDao()).isFavorite(7, FavoriteContentType.MOVIE))
        // The value returned equals the rating passed in (2).
        assertEquals(2, RatingRepository(main.ratingDao()).rate(7, FavoriteContentType.MOVIE, "Sete", null, 2, "Drama", null))
        progressRepo.saveProgress(progress(30111, 600_000, PlaybackContentType.EPISODE, seriesId = 301))
        assertEquals(30111, progressRepo.findLatestForSeries(301)?.contentId)
        // 5_900_000 of 6_000_000 ms is over 98%. Saving it counts as a completion, so the resume
        // point is removed and history records the series id 301, not the episode id 30111.
        progressRepo.saveProgress(progress(30111, 5_900_000, PlaybackContentType.EPISODE, seriesId = 301))
        assertNull(progressRepo.findProgress(30111))
        assertEquals(listOf(301), history.observeHistory().first().map { it.contentId })
        assertTrue(WatchHistoryRepository(other.watchHistoryDao()).observeHistory().first().isEmpty())
        // Clears the main database so later tests start without these rows.
        FavoriteRepository(main.favoriteDao()).clearAll(); RatingRepository(main.ratingDao()).clearAll(); history.clearAll()
    }

    /** Progress pushed by one device is pulled, merged and then cleared through the panel. */
    @Test
    fun progressSync() = runBlocking {
        val catalog = AppGraph.catalog(AppGraph.session())
        // The SupervisorJob keeps one failed push or pull from cancelling the other work launched
        // in this scope.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        val panel = PanelRepository()
        val repoA = PlaybackProgressRepository(AppGraph.db.playbackProgressDao())
        // Device A of type "tv". The lambdas supply its repository, the catalog and a flag that is
        // always true.
        val a = ProgressSyncService(panel, "aa:bb", "tv", scope, { repoA }, { catalog }, { true })
        // The push goes through the scope, so device B polls for it below instead of reading at
        // once.
        a.onSaved(progress(105, 1_200_000))
        var pulled = false
        // Device B has its own database, so its repository starts without A's row and can only get
        // it by pulling.
        val repoB = PlaybackProgressRepository(ProfileDatabase.get(AppGraph.context, "devb").playbackProgressDao())
        val b = ProgressSyncService(panel, "aa:bb", "mobile", scope, { repoB }, { catalog }, { true })
        // Up to 50 rounds with a 100 ms sleep each, about 5 s in all. Each round forces a pull and
        // stops once row 105 exists in B's database.
        repeat(50) { if (!pulled) { Thread.sleep(100); b.pullAndMerge(force = true); pulled = repoB.findProgress(105) != null } }
        assertEquals(1_200_000L, repoB.findProgress(105)?.positionMs)
        // The merged row carries A's position and a playable URL for title 105.
        assertTrue(repoB.findProgress(105)!!.playableUrl.endsWith("/105.mp4"))
        // Removes the panel's copy; clearing A locally as well leaves nothing that could push it
        // back.
        b.clearRemote()
        repoA.clearAll()
        // Reading the panel afterwards must give a Success whose items are null or empty; the cast
        // fails the test if the call did not succeed.
        assertTrue(panel.pullSyncedProgress("aa:bb", 20).let { (it as com.telvitor.app.data.panel.PanelResult.Success).data.items.isNullOrEmpty() })
    }

    /** Profiles are created, switched and synced with the panel; a profile deleted elsewhere goes away here. */
    @Test
    fun profilesAndSync() = runBlocking {
        AppGraph.session()
        val store = ProfileStore(SharedPrefsKeyValueStore(AppGraph.context, "telvitor_profiles"))
        // The new profile is made active; the !! fails the test if add returned null.
        val kid = store.add("Ana", 3, true)!!
        assertTrue(store.setActive(kid.id))
        assertEquals(kid, store.active())
        val removed = mutableListOf<String>()
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        // The last lambda collects the ids this sync removes locally, so the test can check that
        // exactly one removal happens.
        val sync = ProfileSyncService(PanelRepository(), "cc:dd", store, scope, { true }, { removed += it })
        assertTrue(sync.syncNow())
        // Another device with the same mac deletes the profile; the next sync here removes it.
        val other = ProfileStore(SharedPrefsKeyValueStore(AppGraph.context, "other_device"))
        val otherSync = ProfileSyncService(PanelRepository(), "cc:dd", other, scope, { true }, {})
        // Syncing a fresh store with the same mac pulls the profile the first device pushed.
        assertTrue(otherSync.syncNow())
        assertTrue(other.list().any { it.id == kid.id })
        assertTrue(other.remove(kid.id))
        // Pushes the deletion to the panel.
        assertTrue(otherSync.syncNow())
        // This sync removes the profile here, reports its id once, and leaves only "main", which
        // becomes active because the active profile was the one removed.
        assertTrue(sync.syncNow())
        assertEquals(listOf(kid.id), removed)
        assertEquals(listOf("main"), store.list().map { it.id })
        assertEquals("main", store.active().id)
    }
}
