/*
 * Declares the Room database over eight entity tables at schema version 8 and hands out one shared
 * instance per process. Callers reach each table through the abstract DAO accessors, which Room
 * implements. getInstance builds the database once, registering the migrations that step an
 * existing file from any version 1 through 7 up to 8.
 */
package com.telvitor.app.core.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * The version must equal the end version of the last registered migration; raising it without
 * adding a migration from 8 makes opening an existing file fail.
 */
@Database(
    entities = [
        PlaybackProgressEntity::class,
        CatalogMovieEntity::class,
        CatalogSeriesEntity::class,
        FavoriteEntity::class,
        WatchHistoryEntity::class,
        SyncMetadataEntity::class,
        CatalogEpisodeEntity::class,
        RatingEntity::class,
    ],
    version = 8,
    exportSchema = true
)
abstract class TelvitorDatabase : RoomDatabase() {

    abstract fun playbackProgressDao(): PlaybackProgressDao

    abstract fun catalogMovieDao(): CatalogMovieDao

    abstract fun catalogSeriesDao(): CatalogSeriesDao

    abstract fun favoriteDao(): FavoriteDao

    abstract fun watchHistoryDao(): WatchHistoryDao

    abstract fun syncMetadataDao(): SyncMetadataDao

    abstract fun catalogEpisodeDao(): CatalogEpisodeDao

    abstract fun ratingDao(): RatingDao

    companion object {
        /**
         * Volatile so a thread that reads a non-null instance outside the lock sees the fully
         * built object.
         */
        @Volatile
        private var instance: TelvitorDatabase? = null

        fun getInstance(context: Context): TelvitorDatabase =
            instance ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // building two databases, and applicationContext keeps the singleton from holding
                // a shorter-lived context.
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    TelvitorDatabase::class.java,
                    "telvitor.db"
                )
                    .addMigrations(
                        MIGRATION_1_2,
                        MIGRATION_2_3,
                        MIGRATION_3_4,
                        MIGRATION_4_5,
                        MIGRATION_5_6,
                        MIGRATION_6_7,
                        MIGRATION_7_8
                    )
                    .build()
                    .also { instance = it }
            }
    }
}
