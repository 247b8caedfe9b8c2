/*
 * Per-profile Room database for favorites, ratings, watch history and playback progress, with one
 * cached instance per profile id. get builds it on first use and reuses it afterwards; delete
 * closes and forgets that instance, then removes its file.
 */
package com.telvitor.app.core.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import java.util.concurrent.ConcurrentHashMap

@Database(
    entities = [
        FavoriteEntity::class,
        RatingEntity::class,
        WatchHistoryEntity::class,
        PlaybackProgressEntity::class,
    ],
    version = 1,
    exportSchema = false,
)
abstract class ProfileDatabase : RoomDatabase() {
    abstract fun favoriteDao(): FavoriteDao
    abstract fun ratingDao(): RatingDao
    abstract fun watchHistoryDao(): WatchHistoryDao
    abstract fun playbackProgressDao(): PlaybackProgressDao

    companion object {
        private val open = ConcurrentHashMap<String, ProfileDatabase>()

        /**
         * Profile id "kids" gives telvitor_profile_kids.db.
         */
        fun fileName(profileId: String): String = "telvitor_profile_${profileId}.db"

        fun get(context: Context, profileId: String): ProfileDatabase =
            open.getOrPut(profileId) {
                Room.databaseBuilder(
                    context.applicationContext,
                    ProfileDatabase::class.java,
                    fileName(profileId),
                ).build()
            }

        fun delete(context: Context, profileId: String) {
            // Closing before deletion leaves no open connection on the file; a later get builds a
            // fresh, empty database.
            open.remove(profileId)?.close()
            context.applicationContext.deleteDatabase(fileName(profileId))
        }
    }
}
