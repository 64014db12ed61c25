/*
 * Opens the app's single Room database, which holds the watchlist, watch history, watched-episode
 * progress and saved-movie tables at schema version 5. The companion object keeps one process-wide
 * instance that getInstance builds lazily. It also holds four hand-written migrations that Room
 * chains in order, so a device on any version from 1 to 4 reaches 5 without losing rows. Each
 * migration's SQL has to leave tables that match the column definitions in
 * AppDatabase_Impl.onValidateSchema, or opening the database fails after migrating.
 */
package com.example.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * The version here must equal the target of the last migration (4 → 5) and the version passed to
 * the open delegate in AppDatabase_Impl; raising it without adding a matching Migration sends
 * existing installs into the destructive fallback.
 */
@Database(
    entities = [
        WatchlistEntity::class,
        WatchHistoryEntity::class,
        WatchedEpisodeEntity::class,
        SavedMovieEntity::class
    ],
    version = 5,
    exportSchema = true
)
/**
 * Room supplies the concrete subclass, AppDatabase_Impl, which implements the three DAO accessors
 * and the schema callbacks; callers reach it only through getInstance.
 */
abstract class AppDatabase : RoomDatabase() {

    abstract fun watchlistDao(): WatchlistDao
    abstract fun watchHistoryDao(): WatchHistoryDao
    abstract fun savedMovieDao(): SavedMovieDao

    companion object {
        /**
         * Volatile makes a database stored by one thread visible to threads that later read
         * INSTANCE outside the synchronized block.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * v1 → v2 — Adds watch history and episode progress infrastructure.
         * Idempotent CREATE TABLE IF NOT EXISTS statements ensure compatibility
         * across any device state.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            // Both statements use IF NOT EXISTS, so a table already present is left as it is
            // instead of raising an error; the column types, nullability and primary keys must
            // stay identical to the v5 validation in AppDatabase_Impl.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `watch_history` (
                        `mediaId` INTEGER NOT NULL,
                        `title` TEXT NOT NULL,
                        `isTv` INTEGER NOT NULL,
                        `posterPath` TEXT,
                        `backdropPath` TEXT,
                        `releaseDate` TEXT,
                        `voteAverage` REAL NOT NULL,
                        `lastSeasonNumber` INTEGER NOT NULL,
                        `lastEpisodeNumber` INTEGER NOT NULL,
                        `lastEpisodeTitle` TEXT,
                        `watchedDurationSec` INTEGER NOT NULL,
                        `totalDurationSec` INTEGER NOT NULL,
                        `progressPercent` REAL NOT NULL,
                        `lastWatchedAt` INTEGER NOT NULL,
                        PRIMARY KEY(`mediaId`)
                    )
                    """.trimIndent()
                )

                // The composite key (seriesId, seasonNumber, episodeNumber) allows one progress
                // row per episode, so writing the same episode again targets the same row rather
                // than adding another.
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `watched_episodes` (
                        `seriesId` INTEGER NOT NULL,
                        `seasonNumber` INTEGER NOT NULL,
                        `episodeNumber` INTEGER NOT NULL,
                        `episodeTitle` TEXT NOT NULL,
                        `watchedDurationSec` INTEGER NOT NULL,
                        `totalDurationSec` INTEGER NOT NULL,
                        `progressPercent` REAL NOT NULL,
                        `isCompleted` INTEGER NOT NULL,
                        `lastWatchedAt` INTEGER NOT NULL,
                        PRIMARY KEY(`seriesId`, `seasonNumber`, `episodeNumber`)
                    )
                    """.trimIndent()
                )
            }
        }

        /**
         * v2 → v3 — Adds isTv column to watchlist table to distinguish
         * between Movie and TV items with identical media IDs.
         */
        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite needs a DEFAULT to add a NOT NULL column to a table that already has
                // rows; every existing watchlist row gets isTv = 0 and is therefore treated as a
                // movie from then on.
                db.execSQL("ALTER TABLE `watchlist` ADD COLUMN `isTv` INTEGER NOT NULL DEFAULT 0")
            }
        }

        // ── Migration v3 → v4 ─────────────────────────────────────────────────
        // Adds the saved_movies table.
        // CREATE TABLE IF NOT EXISTS is fully idempotent — safe on re-run and any device state.
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            // Unlike watch_history, releaseDate is NOT NULL in this table, so the validation for
            // saved_movies expects notNull = true for that column.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `saved_movies` (
                        `id` INTEGER NOT NULL,
                        `title` TEXT NOT NULL,
                        `isTv` INTEGER NOT NULL,
                        `releaseDate` TEXT NOT NULL,
                        `isUpcoming` INTEGER NOT NULL,
                        `posterPath` TEXT,
                        `backdropPath` TEXT,
                        `overview` TEXT,
                        `voteAverage` REAL NOT NULL,
                        `genreIdsCsv` TEXT NOT NULL,
                        `updatedAt` INTEGER NOT NULL,
                        PRIMARY KEY(`id`)
                    )
                    """.trimIndent()
                )
            }
        }

        /**
         * v4 → v5 — Migrates Watchlist to use String primary key to solve ID collisions
         * between Movies and TV shows with same ID.
         *
         * Strategy:
         * 1. Create watchlist_new with mediaKey PK.
         * 2. Insert all records copying isTv locally (OR REPLACE on PK collisions keeps latest).
         * 3. Drop old watchlist table.
         * 4. Rename watchlist_new to watchlist.
         */
        private val MIGRATION_4_5 = object : Migration(4, 5) {
            // The order matters: rows are copied before the old table is dropped, and the rename
            // comes last so that queries against `watchlist` find the rebuilt table with the
            // mediaKey primary key.
            override fun migrate(db: SupportSQLiteDatabase) {
                // 1. Create watchlist_new table
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `watchlist_new` (
                        `mediaKey` TEXT NOT NULL,
                        `movieId` INTEGER NOT NULL,
                        `title` TEXT NOT NULL,
                        `posterPath` TEXT,
                        `backdropPath` TEXT,
                        `releaseDate` TEXT,
                        `voteAverage` REAL NOT NULL,
                        `overview` TEXT,
                        `isTv` INTEGER NOT NULL,
                        `isWatched` INTEGER NOT NULL,
                        `userRating` REAL NOT NULL,
                        `notes` TEXT NOT NULL,
                        `addedAt` INTEGER NOT NULL,
                        PRIMARY KEY(`mediaKey`)
                    )
                    """.trimIndent()
                )

                // 2. Insert old data converting movieId and isTv into a composite mediaKey.
                // Used INSERT OR REPLACE to handle any potential PK key collisions gracefully.
                val insertSql = """
                    INSERT OR REPLACE INTO `watchlist_new` (
                        `mediaKey`, `movieId`, `title`, `posterPath`, `backdropPath`,
                        `releaseDate`, `voteAverage`, `overview`, `isTv`, `isWatched`,
                        `userRating`, `notes`, `addedAt`
                    )
                    SELECT
                        CASE WHEN `isTv` = 1 THEN 'tv_' || `movieId` ELSE 'movie_' || `movieId` END,
                        `movieId`, `title`, `posterPath`, `backdropPath`,
                        `releaseDate`, `voteAverage`, `overview`, `isTv`, `isWatched`,
                        `userRating`, `notes`, `addedAt`
                    FROM `watchlist`
                """.trimIndent()
                // The key is the prefix plus the id, so a movie row with movieId 550 and isTv 0
                // becomes 'movie_550', while a TV row with the same id becomes 'tv_550'. With
                // INSERT OR REPLACE, if two source rows produce the same key, the row inserted
                // last replaces the earlier one instead of aborting the migration.
                db.execSQL(insertSql)

                // 3. Drop old table
                db.execSQL("DROP TABLE `watchlist`")

                // 4. Rename watchlist_new to watchlist
                db.execSQL("ALTER TABLE `watchlist_new` RENAME TO `watchlist`")
            }
        }

        /**
         * The first call builds the database inside the lock and stores it in INSTANCE; once it is
         * set, later calls return it through the elvis operator without taking the lock. The check
         * is repeated inside the lock, so a caller that waited there gets the instance just built.
         */
        fun getInstance(context: Context): AppDatabase =
            INSTANCE ?: synchronized(this) {
                // The application context is used because the database is held in a static field
                // for the life of the process. Room applies the migrations in sequence from the
                // installed version, for example 2 → 3 → 4 → 5 for a version-2 file. Only when no
                // chain reaches 5 does the fallback delete and recreate the file; the true
                // argument asks it to drop all tables.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "cinehub_tmdb.db"
                )
                    .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5)
                    // Destructive fallback only if no migration path is available.
                    .fallbackToDestructiveMigration(true)
                    .build()
                    .also { INSTANCE = it }
            }
    }
}
