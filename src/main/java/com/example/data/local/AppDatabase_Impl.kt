/*
 * Implements AppDatabase for Room by supplying the schema callbacks, the DAO instances and the
 * table list that change notifications watch. When a connection opens, Room uses the open
 * delegate. On a new file it runs createAllTables; on an older file it runs onPreMigrate, then the
 * migrations from AppDatabase, then onPostMigrate. In both cases onValidateSchema then compares
 * each live table against the expected version-5 definition. The same four table names recur in
 * createAllTables, dropAllTables, onValidateSchema, the invalidation tracker and clearAllTables,
 * so adding or renaming a table means updating every one of those lists.
 */
package com.example.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.Lazy
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO is built on first request from its accessor and then reused; Kotlin's default lazy is
   * synchronized, so concurrent first calls still get a single DAO object.
   */
  private val _watchlistDao: Lazy<WatchlistDao> = lazy {
    WatchlistDao_Impl(this)
  }

  private val _watchHistoryDao: Lazy<WatchHistoryDao> = lazy {
    WatchHistoryDao_Impl(this)
  }

  private val _savedMovieDao: Lazy<SavedMovieDao> = lazy {
    SavedMovieDao_Impl(this)
  }

  /**
   * The delegate is created with the schema version 5 and two hash strings; the first string is
   * the one createAllTables writes into room_master_table.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The version argument has to match the version in the @Database annotation on AppDatabase.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(5, "395da3fd5389269dcf8653e562385f83", "5ce859832a50582defd9be7e7a81b5bc") {
      // Runs only when no schema exists yet. Every statement uses IF NOT EXISTS, so running it on
      // a file that already has some of these tables leaves those tables unchanged. The watchlist
      // definition here must match the table that MIGRATION_4_5 builds, so that new installs and
      // upgraded installs pass the same validation.
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `watchlist` (`mediaKey` TEXT NOT NULL, `movieId` INTEGER NOT NULL, `title` TEXT NOT NULL, `posterPath` TEXT, `backdropPath` TEXT, `releaseDate` TEXT, `voteAverage` REAL NOT NULL, `overview` TEXT, `isTv` INTEGER NOT NULL, `isWatched` INTEGER NOT NULL, `userRating` REAL NOT NULL, `notes` TEXT NOT NULL, `addedAt` INTEGER NOT NULL, PRIMARY KEY(`mediaKey`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `watch_history` (`mediaId` INTEGER NOT NULL, `title` TEXT NOT NULL, `isTv` INTEGER NOT NULL, `posterPath` TEXT, `backdropPath` TEXT, `releaseDate` TEXT, `voteAverage` REAL NOT NULL, `lastSeasonNumber` INTEGER NOT NULL, `lastEpisodeNumber` INTEGER NOT NULL, `lastEpisodeTitle` TEXT, `watchedDurationSec` INTEGER NOT NULL, `totalDurationSec` INTEGER NOT NULL, `progressPercent` REAL NOT NULL, `lastWatchedAt` INTEGER NOT NULL, PRIMARY KEY(`mediaId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `watched_episodes` (`seriesId` INTEGER NOT NULL, `seasonNumber` INTEGER NOT NULL, `episodeNumber` INTEGER NOT NULL, `episodeTitle` TEXT NOT NULL, `watchedDurationSec` INTEGER NOT NULL, `totalDurationSec` INTEGER NOT NULL, `progressPercent` REAL NOT NULL, `isCompleted` INTEGER NOT NULL, `lastWatchedAt` INTEGER NOT NULL, PRIMARY KEY(`seriesId`, `seasonNumber`, `episodeNumber`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `saved_movies` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `isTv` INTEGER NOT NULL, `releaseDate` TEXT NOT NULL, `isUpcoming` INTEGER NOT NULL, `posterPath` TEXT, `backdropPath` TEXT, `overview` TEXT, `voteAverage` REAL NOT NULL, `genreIdsCsv` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // room_master_table is created alongside the app tables to hold the identity hash used
        // when the database is opened.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keyed on a fixed id keeps exactly one hash row, so running this again
        // overwrites the stored hash instead of adding a second row.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '395da3fd5389269dcf8653e562385f83')")
      }

      // Used when the destructive fallback applies; every statement uses IF EXISTS, so tables that
      // were never created do not cause an error. room_master_table is not in this list.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `watchlist`")
        connection.execSQL("DROP TABLE IF EXISTS `watch_history`")
        connection.execSQL("DROP TABLE IF EXISTS `watched_episodes`")
        connection.execSQL("DROP TABLE IF EXISTS `saved_movies`")
      }

      // Left empty: no extra setup runs after the tables are first created.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // The invalidation tracker has to be set up on each opened connection before it can record
      // writes to the observed tables and notify observers.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Removes FTS synchronization triggers before any migration SQL runs, so that table rebuilds
      // such as the drop-and-rename in MIGRATION_4_5 do not collide with existing triggers.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // Left empty: nothing runs after the migrations finish, and validation follows in
      // onValidateSchema.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // The four tables are checked in a fixed order, and the first mismatch returns a failure, so
      // later tables go unchecked. Each check builds the expected TableInfo, reads the real one
      // from the connection with read, and compares them with equals. The Column arguments are
      // name, SQL type, notNull, primary-key position (0 means not part of the key), default value
      // and origin.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsWatchlist: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // mediaKey is the only primary-key column, at position 1. A file still carrying the
        // version-4 integer key would fail here with the Expected and Found dumps in its message.
        _columnsWatchlist.put("mediaKey", TableInfo.Column("mediaKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchlist.put("movieId", TableInfo.Column("movieId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchlist.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchlist.put("posterPath", TableInfo.Column("posterPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchlist.put("backdropPath", TableInfo.Column("backdropPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchlist.put("releaseDate", TableInfo.Column("releaseDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchlist.put("voteAverage", TableInfo.Column("voteAverage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchlist.put("overview", TableInfo.Column("overview", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchlist.put("isTv", TableInfo.Column("isTv", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchlist.put("isWatched", TableInfo.Column("isWatched", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchlist.put("userRating", TableInfo.Column("userRating", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchlist.put("notes", TableInfo.Column("notes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchlist.put("addedAt", TableInfo.Column("addedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Empty foreign-key and index sets mean the live table must also have none; an index added
        // by hand in a migration would make equals return false.
        val _foreignKeysWatchlist: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesWatchlist: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoWatchlist: TableInfo = TableInfo("watchlist", _columnsWatchlist, _foreignKeysWatchlist, _indicesWatchlist)
        val _existingWatchlist: TableInfo = read(connection, "watchlist")
        // On failure, the message names the table and the entity class, then prints the expected
        // definition followed by the one found, so the differing column can be read directly from
        // the error.
        if (!_infoWatchlist.equals(_existingWatchlist)) {
          return ValidationResult(false, """
              |watchlist(com.example.data.local.WatchlistEntity).
              | Expected:
              |""".trimMargin() + _infoWatchlist + """
              |
              | Found:
              |""".trimMargin() + _existingWatchlist)
        }
        val _columnsWatchHistory: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The single primary key is mediaId with no isTv column in the key, so a movie and a show
        // with the same mediaId share one history row.
        _columnsWatchHistory.put("mediaId", TableInfo.Column("mediaId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("isTv", TableInfo.Column("isTv", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("posterPath", TableInfo.Column("posterPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("backdropPath", TableInfo.Column("backdropPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("releaseDate", TableInfo.Column("releaseDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("voteAverage", TableInfo.Column("voteAverage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("lastSeasonNumber", TableInfo.Column("lastSeasonNumber", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("lastEpisodeNumber", TableInfo.Column("lastEpisodeNumber", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("lastEpisodeTitle", TableInfo.Column("lastEpisodeTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("watchedDurationSec", TableInfo.Column("watchedDurationSec", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("totalDurationSec", TableInfo.Column("totalDurationSec", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("progressPercent", TableInfo.Column("progressPercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchHistory.put("lastWatchedAt", TableInfo.Column("lastWatchedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysWatchHistory: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesWatchHistory: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoWatchHistory: TableInfo = TableInfo("watch_history", _columnsWatchHistory, _foreignKeysWatchHistory, _indicesWatchHistory)
        val _existingWatchHistory: TableInfo = read(connection, "watch_history")
        if (!_infoWatchHistory.equals(_existingWatchHistory)) {
          return ValidationResult(false, """
              |watch_history(com.example.data.local.WatchHistoryEntity).
              | Expected:
              |""".trimMargin() + _infoWatchHistory + """
              |
              | Found:
              |""".trimMargin() + _existingWatchHistory)
        }
        val _columnsWatchedEpisodes: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Positions 1, 2 and 3 record the composite key order seriesId, seasonNumber,
        // episodeNumber, which must match the order in the PRIMARY KEY clause of both the
        // migration and createAllTables.
        _columnsWatchedEpisodes.put("seriesId", TableInfo.Column("seriesId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchedEpisodes.put("seasonNumber", TableInfo.Column("seasonNumber", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchedEpisodes.put("episodeNumber", TableInfo.Column("episodeNumber", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchedEpisodes.put("episodeTitle", TableInfo.Column("episodeTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchedEpisodes.put("watchedDurationSec", TableInfo.Column("watchedDurationSec", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchedEpisodes.put("totalDurationSec", TableInfo.Column("totalDurationSec", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchedEpisodes.put("progressPercent", TableInfo.Column("progressPercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchedEpisodes.put("isCompleted", TableInfo.Column("isCompleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWatchedEpisodes.put("lastWatchedAt", TableInfo.Column("lastWatchedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysWatchedEpisodes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesWatchedEpisodes: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoWatchedEpisodes: TableInfo = TableInfo("watched_episodes", _columnsWatchedEpisodes, _foreignKeysWatchedEpisodes, _indicesWatchedEpisodes)
        val _existingWatchedEpisodes: TableInfo = read(connection, "watched_episodes")
        if (!_infoWatchedEpisodes.equals(_existingWatchedEpisodes)) {
          return ValidationResult(false, """
              |watched_episodes(com.example.data.local.WatchedEpisodeEntity).
              | Expected:
              |""".trimMargin() + _infoWatchedEpisodes + """
              |
              | Found:
              |""".trimMargin() + _existingWatchedEpisodes)
        }
        // For saved_movies the key is the integer id alone, unlike the string mediaKey used by
        // watchlist since version 5.
        val _columnsSavedMovies: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSavedMovies.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedMovies.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedMovies.put("isTv", TableInfo.Column("isTv", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // notNull is true here because the saved_movies DDL declares releaseDate NOT NULL, while
        // the other tables allow null in that column.
        _columnsSavedMovies.put("releaseDate", TableInfo.Column("releaseDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedMovies.put("isUpcoming", TableInfo.Column("isUpcoming", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedMovies.put("posterPath", TableInfo.Column("posterPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedMovies.put("backdropPath", TableInfo.Column("backdropPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedMovies.put("overview", TableInfo.Column("overview", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedMovies.put("voteAverage", TableInfo.Column("voteAverage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedMovies.put("genreIdsCsv", TableInfo.Column("genreIdsCsv", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSavedMovies.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSavedMovies: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSavedMovies: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSavedMovies: TableInfo = TableInfo("saved_movies", _columnsSavedMovies, _foreignKeysSavedMovies, _indicesSavedMovies)
        val _existingSavedMovies: TableInfo = read(connection, "saved_movies")
        if (!_infoSavedMovies.equals(_existingSavedMovies)) {
          return ValidationResult(false, """
              |saved_movies(com.example.data.local.SavedMovieEntity).
              | Expected:
              |""".trimMargin() + _infoSavedMovies + """
              |
              | Found:
              |""".trimMargin() + _existingSavedMovies)
        }
        // This point is reached only when all four tables matched, and it reports success with no
        // message.
        return ValidationResult(true, null)
      }
    }
    // Room obtains this delegate once per database and runs its callbacks as connections open.
    return _openDelegate
  }

  /**
   * Watches the four app tables; the empty maps mean no FTS shadow tables and no views are
   * tracked. A write to any listed table notifies observers of queries that read it.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "watchlist", "watch_history", "watched_episodes", "saved_movies")
  }

  public override fun clearAllTables() {
    // The false argument means foreign-key checks are not handled during the clear; none of the
    // four tables declares a foreign key, as the empty sets in the validation show. All rows in
    // the listed tables are deleted, and the tables themselves remain.
    super.performClear(false, "watchlist", "watch_history", "watched_episodes", "saved_movies")
  }

  /**
   * Each DAO's implementation reports the type-converter classes its queries need; Room can then
   * check at build time that the database was given an instance of each.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(WatchlistDao::class, WatchlistDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(WatchHistoryDao::class, WatchHistoryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SavedMovieDao::class, SavedMovieDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set because no auto-migration specs exist; every schema step comes from the
   * Migration objects in AppDatabase.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns an empty list, so the four manual migrations are the only upgrade path Room can use.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the lazily built DAO, so repeated calls return the same object.
   */
  public override fun watchlistDao(): WatchlistDao = _watchlistDao.value

  public override fun watchHistoryDao(): WatchHistoryDao = _watchHistoryDao.value

  public override fun savedMovieDao(): SavedMovieDao = _savedMovieDao.value
}
