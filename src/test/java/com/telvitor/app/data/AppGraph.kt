package com.telvitor.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.telvitor.app.core.db.TelvitorDatabase
import com.telvitor.app.core.model.AuthResponse
import com.telvitor.app.core.security.SecureSessionStore
import com.telvitor.app.core.security.StoredSession
import com.telvitor.app.data.repository.CatalogIndexRepository
import com.telvitor.app.data.repository.CatalogRepository
import com.telvitor.app.data.repository.MovieYearsSync
import com.telvitor.stubs.FakeAndroidKeyStore
import com.telvitor.stubs.StandIns
import java.io.File
import kotlinx.coroutines.runBlocking

/**
 * The data layer as TelvitorApp builds it (catalogRepositoryForCurrentSession,
 * catalogIndexRepositoryForCurrentSession), over a session the test stores itself that points at
 * the content stand-in. TelvitorApp itself waits for branch found.
 */
object AppGraph {
    val context: Context get() = ApplicationProvider.getApplicationContext()
    val db: TelvitorDatabase get() = TelvitorDatabase.getInstance(context)

    fun session(dns: String? = null): StoredSession {
        FakeAndroidKeyStore.install()
        StandIns.start()
        runBlocking {
            db.catalogMovieDao().clearAll(); db.catalogSeriesDao().clearAll()
            db.catalogEpisodeDao().clearAll(); db.syncMetadataDao().clearAll()
        }
        val store = SecureSessionStore(context)
        store.saveSession(
            AuthResponse(
                status = "ok", dns = listOf(dns ?: StandIns.contentUrl),
                username = StandIns.username, password = StandIns.password, allowMovies = true, allowSeries = true,
            )
        )
        return store.readSession()!!
    }

    fun catalog(session: StoredSession = session()) =
        CatalogRepository(session, db.catalogMovieDao(), db.catalogSeriesDao(), db.catalogEpisodeDao())

    fun index(session: StoredSession = session()) = CatalogIndexRepository(
        session, db.catalogMovieDao(), db.catalogSeriesDao(), db.syncMetadataDao(), db.catalogEpisodeDao(),
        MovieYearsSync(db.catalogMovieDao(), File(context.filesDir, "movie_years.json")),
    )
}
