/*
 * Defines the stepwise SQL migrations that Room chains to bring an older telvitor.db up to schema
 * version 8. Each object covers one version step, and Room runs them in order from the file's
 * stored version, so a version 3 file runs 3→4, then 4→5, and so on through 7→8. The SQL here must
 * produce tables, columns and indexes matching the entities Room expects at the new version, or
 * Room's schema check fails after migrating.
 */
@file:JvmName("TelvitorDatabaseKt")

package com.telvitor.app.core.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

internal val MIGRATION_1_2 = object : Migration(1, 2) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // The column is nullable, so existing progress rows get NULL for categoryName and need no
        // backfill.
        db.execSQL("ALTER TABLE playback_progress ADD COLUMN categoryName TEXT")
    }
}

internal val MIGRATION_2_3 = object : Migration(2, 3) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // IF NOT EXISTS keeps the statement from failing when the table is already present.
        db.execSQL(
            """CREATE TABLE IF NOT EXISTS catalog_movies (
               id INTEGER NOT NULL PRIMARY KEY,
               title TEXT NOT NULL,
               poster_url TEXT,
               category_id TEXT,
               genre TEXT,
               country TEXT,
               year TEXT,
               rating REAL,
               added INTEGER NOT NULL
            )"""
        )
        // Index names follow the index_<table>_<column> form Room gives entity indices, so the
        // migrated schema matches what Room validates.
        db.execSQL("CREATE INDEX IF NOT EXISTS index_catalog_movies_category_id ON catalog_movies(category_id)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_catalog_movies_genre ON catalog_movies(genre)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_catalog_movies_year ON catalog_movies(year)")

        // Series mirror the movie table but have no country column.
        db.execSQL(
            """CREATE TABLE IF NOT EXISTS catalog_series (
               id INTEGER NOT NULL PRIMARY KEY,
               title TEXT NOT NULL,
               poster_url TEXT,
               category_id TEXT,
               genre TEXT,
               year TEXT,
               rating REAL,
               added INTEGER NOT NULL
            )"""
        )
        db.execSQL("CREATE INDEX IF NOT EXISTS index_catalog_series_category_id ON catalog_series(category_id)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_catalog_series_genre ON catalog_series(genre)")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_catalog_series_year ON catalog_series(year)")
    }
}

internal val MIGRATION_3_4 = object : Migration(3, 4) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Columns mirror FavoriteEntity: non-null Kotlin fields map to NOT NULL, and only
        // posterUrl stays nullable.
        db.execSQL(
            """CREATE TABLE IF NOT EXISTS favorites (
               `key` TEXT NOT NULL PRIMARY KEY,
               contentId INTEGER NOT NULL,
               contentType TEXT NOT NULL,
               title TEXT NOT NULL,
               posterUrl TEXT,
               addedAt INTEGER NOT NULL
            )"""
        )
        // Matches the addedAt index declared on FavoriteEntity.
        db.execSQL("CREATE INDEX IF NOT EXISTS index_favorites_addedAt ON favorites(addedAt)")

        // seasonNumber and episodeNumber are nullable, so rows without episode numbers store NULL.
        db.execSQL(
            """CREATE TABLE IF NOT EXISTS watch_history (
               `key` TEXT NOT NULL PRIMARY KEY,
               contentId INTEGER NOT NULL,
               contentType TEXT NOT NULL,
               title TEXT NOT NULL,
               posterUrl TEXT,
               seasonNumber INTEGER,
               episodeNumber INTEGER,
               updatedAt INTEGER NOT NULL
            )"""
        )
        db.execSQL("CREATE INDEX IF NOT EXISTS index_watch_history_updatedAt ON watch_history(updatedAt)")
    }
}

internal val MIGRATION_4_5 = object : Migration(4, 5) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // SQLite cannot add a NOT NULL column to existing rows without a default, hence DEFAULT
        // ''; this step does not fill the column, so every migrated row holds an empty
        // title_normalized.
        db.execSQL("ALTER TABLE catalog_movies ADD COLUMN title_normalized TEXT NOT NULL DEFAULT ''")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_catalog_movies_title_normalized ON catalog_movies(title_normalized)")
        db.execSQL("ALTER TABLE catalog_series ADD COLUMN title_normalized TEXT NOT NULL DEFAULT ''")
        db.execSQL("CREATE INDEX IF NOT EXISTS index_catalog_series_title_normalized ON catalog_series(title_normalized)")
    }
}

internal val MIGRATION_5_6 = object : Migration(5, 6) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // contentType is the primary key, so the table holds at most one row per content type.
        db.execSQL(
            """CREATE TABLE IF NOT EXISTS sync_metadata (
               contentType TEXT NOT NULL PRIMARY KEY,
               lastSyncedAt INTEGER NOT NULL,
               itemCount INTEGER NOT NULL
            )"""
        )
    }
}

internal val MIGRATION_6_7 = object : Migration(6, 7) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Nullable, so migrated movie rows get NULL for ext.
        db.execSQL("ALTER TABLE catalog_movies ADD COLUMN ext TEXT")
        // Episodes are keyed by their own id; series_id is only indexed, with no foreign key, so
        // the database does not remove episodes when their series goes.
        db.execSQL(
            """CREATE TABLE IF NOT EXISTS catalog_episodes (
               id INTEGER NOT NULL PRIMARY KEY,
               series_id INTEGER NOT NULL,
               season INTEGER NOT NULL,
               episode INTEGER NOT NULL,
               title TEXT NOT NULL,
               ext TEXT
            )"""
        )
        db.execSQL("CREATE INDEX IF NOT EXISTS index_catalog_episodes_series_id ON catalog_episodes(series_id)")
    }
}

internal val MIGRATION_7_8 = object : Migration(7, 8) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // The primary key is declared as a table constraint rather than inline; SQLite treats both
        // forms the same.
        db.execSQL(
            """CREATE TABLE IF NOT EXISTS ratings (
               `key` TEXT NOT NULL,
               contentId INTEGER NOT NULL,
               contentType TEXT NOT NULL,
               title TEXT NOT NULL,
               posterUrl TEXT,
               rating INTEGER NOT NULL,
               genre TEXT,
               categoryName TEXT,
               ratedAt INTEGER NOT NULL,
               PRIMARY KEY(`key`)
            )"""
        )
        // Follows the same index naming form as the other steps so Room's check finds it.
        db.execSQL("CREATE INDEX IF NOT EXISTS index_ratings_ratedAt ON ratings(ratedAt)")
    }
}
