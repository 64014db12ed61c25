/*
 * Implements WatchHistoryDao on a Room database, keeping playback progress in two SQLite tables.
 * watch_history holds one row per media item, and watched_episodes holds per-episode progress.
 * Writes go through two insert adapters built once in init, which turn an entity into a positional
 * INSERT OR REPLACE. Deletes use plain DELETE statements, and every write runs in a write
 * transaction through performSuspending. Reads prepare a SELECT, look up each column by name and
 * map each row back into an entity; the Flow variants rerun that mapping whenever Room reports the
 * named table changed, while the suspend variants read once. Every prepared statement is closed in
 * a finally block, so an exception during binding or mapping still releases it.
 */
package com.example.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * The constructor only wires the database handle and the two adapters into fields; no SQL runs
 * until one of the DAO methods below is called.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class WatchHistoryDao_Impl(
  __db: RoomDatabase,
) : WatchHistoryDao {
  /**
   * Every query and write gets its connection from this database, both the one-shot suspend calls
   * and the observed Flows.
   */
  private val __db: RoomDatabase

  /**
   * Turns a WatchHistoryEntity into a full watch_history row; its only caller is
   * upsertWatchHistory.
   */
  private val __insertAdapterOfWatchHistoryEntity: EntityInsertAdapter<WatchHistoryEntity>

  /**
   * Turns a WatchedEpisodeEntity into a full watched_episodes row; its only caller is
   * upsertWatchedEpisode.
   */
  private val __insertAdapterOfWatchedEpisodeEntity: EntityInsertAdapter<WatchedEpisodeEntity>

  init {
    this.__db = __db
    // Each adapter pairs the SQL from createQuery with bind, which fills the fourteen placeholders
    // in the same order as the column list. Reordering either side alone would store values in the
    // wrong columns.
    this.__insertAdapterOfWatchHistoryEntity = object : EntityInsertAdapter<WatchHistoryEntity>() {
      // OR REPLACE makes this an upsert. When the new row breaks a uniqueness constraint on the
      // table, SQLite deletes the clashing row and inserts this one, so every column is
      // overwritten rather than merged. For example, saving an entity whose posterPath is null
      // erases a poster stored earlier.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `watch_history` (`mediaId`,`title`,`isTv`,`posterPath`,`backdropPath`,`releaseDate`,`voteAverage`,`lastSeasonNumber`,`lastEpisodeNumber`,`lastEpisodeTitle`,`watchedDurationSec`,`totalDurationSec`,`progressPercent`,`lastWatchedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholders are 1-based, so parameter 1 is mediaId and parameter 14 is lastWatchedAt.
      protected override fun bind(statement: SQLiteStatement, entity: WatchHistoryEntity) {
        // SQLite integers are 64-bit, so the Int widens without loss; the read side narrows it
        // back with toInt.
        statement.bindLong(1, entity.mediaId.toLong())
        statement.bindText(2, entity.title)
        // SQLite has no boolean type, so the flag is stored as 1 or 0; the readers below treat any
        // nonzero value as true.
        val _tmp: Int = if (entity.isTv) 1 else 0
        statement.bindLong(3, _tmp.toLong())
        val _tmpPosterPath: String? = entity.posterPath
        // A nullable text column needs an explicit bindNull, because bindText takes a non-null
        // String. The same branch repeats for backdropPath, releaseDate and lastEpisodeTitle.
        if (_tmpPosterPath == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpPosterPath)
        }
        val _tmpBackdropPath: String? = entity.backdropPath
        if (_tmpBackdropPath == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpBackdropPath)
        }
        val _tmpReleaseDate: String? = entity.releaseDate
        if (_tmpReleaseDate == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpReleaseDate)
        }
        // voteAverage is already a Double and is stored as a REAL unchanged.
        statement.bindDouble(7, entity.voteAverage)
        statement.bindLong(8, entity.lastSeasonNumber.toLong())
        statement.bindLong(9, entity.lastEpisodeNumber.toLong())
        val _tmpLastEpisodeTitle: String? = entity.lastEpisodeTitle
        if (_tmpLastEpisodeTitle == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpLastEpisodeTitle)
        }
        statement.bindLong(11, entity.watchedDurationSec.toLong())
        statement.bindLong(12, entity.totalDurationSec.toLong())
        // The Float progress widens to Double for binding. For example, 42.5f binds as 42.5, and
        // the readers narrow it back to the same Float.
        statement.bindDouble(13, entity.progressPercent.toDouble())
        // lastWatchedAt is already a Long and binds directly; it is the sort key for every
        // watch_history list query below.
        statement.bindLong(14, entity.lastWatchedAt)
      }
    }
    // Same scheme for episode rows, with nine placeholders. episodeTitle is non-null here, so
    // unlike watch_history there is no bindNull branch at all.
    this.__insertAdapterOfWatchedEpisodeEntity = object : EntityInsertAdapter<WatchedEpisodeEntity>() {
      // Because the whole row is replaced, saving an episode again with isCompleted false clears a
      // completed mark stored earlier for the clashing row.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `watched_episodes` (`seriesId`,`seasonNumber`,`episodeNumber`,`episodeTitle`,`watchedDurationSec`,`totalDurationSec`,`progressPercent`,`isCompleted`,`lastWatchedAt`) VALUES (?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: WatchedEpisodeEntity) {
        // seriesId, seasonNumber and episodeNumber, bound as parameters 1 to 3, are the three
        // columns that getWatchedEpisode filters on.
        statement.bindLong(1, entity.seriesId.toLong())
        statement.bindLong(2, entity.seasonNumber.toLong())
        statement.bindLong(3, entity.episodeNumber.toLong())
        statement.bindText(4, entity.episodeTitle)
        statement.bindLong(5, entity.watchedDurationSec.toLong())
        statement.bindLong(6, entity.totalDurationSec.toLong())
        statement.bindDouble(7, entity.progressPercent.toDouble())
        // isCompleted is stored as 1 or 0, the same way as isTv.
        val _tmp: Int = if (entity.isCompleted) 1 else 0
        statement.bindLong(8, _tmp.toLong())
        statement.bindLong(9, entity.lastWatchedAt)
      }
    }
  }

  /**
   * Runs the insert on a writable connection (second argument false is read-only off) inside a
   * transaction (third argument true), suspending the caller until the row is committed. If the
   * insert throws, the exception reaches the caller and the transaction is not committed.
   */
  public override suspend fun upsertWatchHistory(item: WatchHistoryEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfWatchHistoryEntity.insert(_connection, item)
  }

  /**
   * Episode counterpart of upsertWatchHistory. Two calls whose rows clash under the table's
   * uniqueness constraint leave a single row holding the second call's values.
   */
  public override suspend fun upsertWatchedEpisode(episode: WatchedEpisodeEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfWatchedEpisodeEntity.insert(_connection, episode)
  }

  /**
   * Emits the whole watch_history table, newest lastWatchedAt first. It emits again after any
   * write Room sees touching watch_history, including the upserts and deletes in this class. An
   * empty table emits an empty list, never null.
   */
  public override fun getAllWatchHistory(): Flow<List<WatchHistoryEntity>> {
    // Rows watched at 300, 100 and 200 come out as 300, 200, 100; rows with equal timestamps have
    // no guaranteed relative order.
    val _sql: String = "SELECT * FROM watch_history ORDER BY lastWatchedAt DESC"
    // The false argument means the query runs without opening a transaction. The table array is
    // what Room watches for invalidation, so a query that read other tables would also need them
    // listed here to refresh.
    return createFlow(__db, false, arrayOf("watch_history")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are found by name rather than by position, because the column order of SELECT *
        // follows the table definition. A column missing from the table throws here, before any
        // row is read.
        val _columnIndexOfMediaId: Int = getColumnIndexOrThrow(_stmt, "mediaId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfIsTv: Int = getColumnIndexOrThrow(_stmt, "isTv")
        val _columnIndexOfPosterPath: Int = getColumnIndexOrThrow(_stmt, "posterPath")
        val _columnIndexOfBackdropPath: Int = getColumnIndexOrThrow(_stmt, "backdropPath")
        val _columnIndexOfReleaseDate: Int = getColumnIndexOrThrow(_stmt, "releaseDate")
        val _columnIndexOfVoteAverage: Int = getColumnIndexOrThrow(_stmt, "voteAverage")
        val _columnIndexOfLastSeasonNumber: Int = getColumnIndexOrThrow(_stmt, "lastSeasonNumber")
        val _columnIndexOfLastEpisodeNumber: Int = getColumnIndexOrThrow(_stmt, "lastEpisodeNumber")
        val _columnIndexOfLastEpisodeTitle: Int = getColumnIndexOrThrow(_stmt, "lastEpisodeTitle")
        val _columnIndexOfWatchedDurationSec: Int = getColumnIndexOrThrow(_stmt, "watchedDurationSec")
        val _columnIndexOfTotalDurationSec: Int = getColumnIndexOrThrow(_stmt, "totalDurationSec")
        val _columnIndexOfProgressPercent: Int = getColumnIndexOrThrow(_stmt, "progressPercent")
        val _columnIndexOfLastWatchedAt: Int = getColumnIndexOrThrow(_stmt, "lastWatchedAt")
        // Filled fresh on each run, so every emission is a new list.
        val _result: MutableList<WatchHistoryEntity> = mutableListOf()
        // step returns true while a row is available; each pass builds one entity, and the loop
        // ends once the result is exhausted.
        while (_stmt.step()) {
          val _item: WatchHistoryEntity
          val _tmpMediaId: Int
          // toInt keeps only the low 32 bits, so a stored value outside the Int range would come
          // back changed. Values written through the adapter started as Int and fit.
          _tmpMediaId = _stmt.getLong(_columnIndexOfMediaId).toInt()
          val _tmpTitle: String
          // title is read without an isNull check, matching the non-null field the adapter binds
          // with bindText.
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpIsTv: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsTv).toInt()
          _tmpIsTv = _tmp != 0
          // Each nullable column is tested with isNull first, so a SQL NULL becomes a Kotlin null
          // instead of being read as text.
          val _tmpPosterPath: String?
          if (_stmt.isNull(_columnIndexOfPosterPath)) {
            _tmpPosterPath = null
          } else {
            _tmpPosterPath = _stmt.getText(_columnIndexOfPosterPath)
          }
          val _tmpBackdropPath: String?
          if (_stmt.isNull(_columnIndexOfBackdropPath)) {
            _tmpBackdropPath = null
          } else {
            _tmpBackdropPath = _stmt.getText(_columnIndexOfBackdropPath)
          }
          val _tmpReleaseDate: String?
          if (_stmt.isNull(_columnIndexOfReleaseDate)) {
            _tmpReleaseDate = null
          } else {
            _tmpReleaseDate = _stmt.getText(_columnIndexOfReleaseDate)
          }
          val _tmpVoteAverage: Double
          _tmpVoteAverage = _stmt.getDouble(_columnIndexOfVoteAverage)
          val _tmpLastSeasonNumber: Int
          _tmpLastSeasonNumber = _stmt.getLong(_columnIndexOfLastSeasonNumber).toInt()
          val _tmpLastEpisodeNumber: Int
          _tmpLastEpisodeNumber = _stmt.getLong(_columnIndexOfLastEpisodeNumber).toInt()
          val _tmpLastEpisodeTitle: String?
          if (_stmt.isNull(_columnIndexOfLastEpisodeTitle)) {
            _tmpLastEpisodeTitle = null
          } else {
            _tmpLastEpisodeTitle = _stmt.getText(_columnIndexOfLastEpisodeTitle)
          }
          val _tmpWatchedDurationSec: Int
          _tmpWatchedDurationSec = _stmt.getLong(_columnIndexOfWatchedDurationSec).toInt()
          val _tmpTotalDurationSec: Int
          _tmpTotalDurationSec = _stmt.getLong(_columnIndexOfTotalDurationSec).toInt()
          val _tmpProgressPercent: Float
          // The REAL column is read as a Double and narrowed to the entity's Float field.
          _tmpProgressPercent = _stmt.getDouble(_columnIndexOfProgressPercent).toFloat()
          val _tmpLastWatchedAt: Long
          _tmpLastWatchedAt = _stmt.getLong(_columnIndexOfLastWatchedAt)
          // Constructor arguments are positional, so their order must follow the entity's
          // parameter list, not the column order.
          _item = WatchHistoryEntity(_tmpMediaId,_tmpTitle,_tmpIsTv,_tmpPosterPath,_tmpBackdropPath,_tmpReleaseDate,_tmpVoteAverage,_tmpLastSeasonNumber,_tmpLastEpisodeNumber,_tmpLastEpisodeTitle,_tmpWatchedDurationSec,_tmpTotalDurationSec,_tmpProgressPercent,_tmpLastWatchedAt)
          _result.add(_item)
        }
        // The block's last expression is the list handed to the Flow as one emission.
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or row mapping
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * Same mapping as getAllWatchHistory, restricted to rows stored with isTv equal to 0 and still
   * ordered newest first.
   */
  public override fun getMovieWatchHistory(): Flow<List<WatchHistoryEntity>> {
    // A row holding a nonzero isTv other than 1 would read as true in getAllWatchHistory, yet
    // match neither this filter nor the isTv = 1 filter. The adapter only ever writes 0 or 1.
    val _sql: String = "SELECT * FROM watch_history WHERE isTv = 0 ORDER BY lastWatchedAt DESC"
    // Room invalidates at table level, so a change to any watch_history row, including rows this
    // filter excludes, re-runs the query.
    return createFlow(__db, false, arrayOf("watch_history")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfMediaId: Int = getColumnIndexOrThrow(_stmt, "mediaId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfIsTv: Int = getColumnIndexOrThrow(_stmt, "isTv")
        val _columnIndexOfPosterPath: Int = getColumnIndexOrThrow(_stmt, "posterPath")
        val _columnIndexOfBackdropPath: Int = getColumnIndexOrThrow(_stmt, "backdropPath")
        val _columnIndexOfReleaseDate: Int = getColumnIndexOrThrow(_stmt, "releaseDate")
        val _columnIndexOfVoteAverage: Int = getColumnIndexOrThrow(_stmt, "voteAverage")
        val _columnIndexOfLastSeasonNumber: Int = getColumnIndexOrThrow(_stmt, "lastSeasonNumber")
        val _columnIndexOfLastEpisodeNumber: Int = getColumnIndexOrThrow(_stmt, "lastEpisodeNumber")
        val _columnIndexOfLastEpisodeTitle: Int = getColumnIndexOrThrow(_stmt, "lastEpisodeTitle")
        val _columnIndexOfWatchedDurationSec: Int = getColumnIndexOrThrow(_stmt, "watchedDurationSec")
        val _columnIndexOfTotalDurationSec: Int = getColumnIndexOrThrow(_stmt, "totalDurationSec")
        val _columnIndexOfProgressPercent: Int = getColumnIndexOrThrow(_stmt, "progressPercent")
        val _columnIndexOfLastWatchedAt: Int = getColumnIndexOrThrow(_stmt, "lastWatchedAt")
        val _result: MutableList<WatchHistoryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: WatchHistoryEntity
          val _tmpMediaId: Int
          _tmpMediaId = _stmt.getLong(_columnIndexOfMediaId).toInt()
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpIsTv: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsTv).toInt()
          _tmpIsTv = _tmp != 0
          val _tmpPosterPath: String?
          if (_stmt.isNull(_columnIndexOfPosterPath)) {
            _tmpPosterPath = null
          } else {
            _tmpPosterPath = _stmt.getText(_columnIndexOfPosterPath)
          }
          val _tmpBackdropPath: String?
          if (_stmt.isNull(_columnIndexOfBackdropPath)) {
            _tmpBackdropPath = null
          } else {
            _tmpBackdropPath = _stmt.getText(_columnIndexOfBackdropPath)
          }
          val _tmpReleaseDate: String?
          if (_stmt.isNull(_columnIndexOfReleaseDate)) {
            _tmpReleaseDate = null
          } else {
            _tmpReleaseDate = _stmt.getText(_columnIndexOfReleaseDate)
          }
          val _tmpVoteAverage: Double
          _tmpVoteAverage = _stmt.getDouble(_columnIndexOfVoteAverage)
          val _tmpLastSeasonNumber: Int
          _tmpLastSeasonNumber = _stmt.getLong(_columnIndexOfLastSeasonNumber).toInt()
          val _tmpLastEpisodeNumber: Int
          _tmpLastEpisodeNumber = _stmt.getLong(_columnIndexOfLastEpisodeNumber).toInt()
          val _tmpLastEpisodeTitle: String?
          if (_stmt.isNull(_columnIndexOfLastEpisodeTitle)) {
            _tmpLastEpisodeTitle = null
          } else {
            _tmpLastEpisodeTitle = _stmt.getText(_columnIndexOfLastEpisodeTitle)
          }
          val _tmpWatchedDurationSec: Int
          _tmpWatchedDurationSec = _stmt.getLong(_columnIndexOfWatchedDurationSec).toInt()
          val _tmpTotalDurationSec: Int
          _tmpTotalDurationSec = _stmt.getLong(_columnIndexOfTotalDurationSec).toInt()
          val _tmpProgressPercent: Float
          _tmpProgressPercent = _stmt.getDouble(_columnIndexOfProgressPercent).toFloat()
          val _tmpLastWatchedAt: Long
          _tmpLastWatchedAt = _stmt.getLong(_columnIndexOfLastWatchedAt)
          _item = WatchHistoryEntity(_tmpMediaId,_tmpTitle,_tmpIsTv,_tmpPosterPath,_tmpBackdropPath,_tmpReleaseDate,_tmpVoteAverage,_tmpLastSeasonNumber,_tmpLastEpisodeNumber,_tmpLastEpisodeTitle,_tmpWatchedDurationSec,_tmpTotalDurationSec,_tmpProgressPercent,_tmpLastWatchedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Rows stored with isTv equal to 1. Together with getMovieWatchHistory, it covers every row the
   * adapter writes, each in exactly one list.
   */
  public override fun getSeriesWatchHistory(): Flow<List<WatchHistoryEntity>> {
    val _sql: String = "SELECT * FROM watch_history WHERE isTv = 1 ORDER BY lastWatchedAt DESC"
    // Watches the whole table, so a write to a row with isTv 0 also triggers a re-query here.
    return createFlow(__db, false, arrayOf("watch_history")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfMediaId: Int = getColumnIndexOrThrow(_stmt, "mediaId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfIsTv: Int = getColumnIndexOrThrow(_stmt, "isTv")
        val _columnIndexOfPosterPath: Int = getColumnIndexOrThrow(_stmt, "posterPath")
        val _columnIndexOfBackdropPath: Int = getColumnIndexOrThrow(_stmt, "backdropPath")
        val _columnIndexOfReleaseDate: Int = getColumnIndexOrThrow(_stmt, "releaseDate")
        val _columnIndexOfVoteAverage: Int = getColumnIndexOrThrow(_stmt, "voteAverage")
        val _columnIndexOfLastSeasonNumber: Int = getColumnIndexOrThrow(_stmt, "lastSeasonNumber")
        val _columnIndexOfLastEpisodeNumber: Int = getColumnIndexOrThrow(_stmt, "lastEpisodeNumber")
        val _columnIndexOfLastEpisodeTitle: Int = getColumnIndexOrThrow(_stmt, "lastEpisodeTitle")
        val _columnIndexOfWatchedDurationSec: Int = getColumnIndexOrThrow(_stmt, "watchedDurationSec")
        val _columnIndexOfTotalDurationSec: Int = getColumnIndexOrThrow(_stmt, "totalDurationSec")
        val _columnIndexOfProgressPercent: Int = getColumnIndexOrThrow(_stmt, "progressPercent")
        val _columnIndexOfLastWatchedAt: Int = getColumnIndexOrThrow(_stmt, "lastWatchedAt")
        val _result: MutableList<WatchHistoryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: WatchHistoryEntity
          val _tmpMediaId: Int
          _tmpMediaId = _stmt.getLong(_columnIndexOfMediaId).toInt()
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpIsTv: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsTv).toInt()
          _tmpIsTv = _tmp != 0
          val _tmpPosterPath: String?
          if (_stmt.isNull(_columnIndexOfPosterPath)) {
            _tmpPosterPath = null
          } else {
            _tmpPosterPath = _stmt.getText(_columnIndexOfPosterPath)
          }
          val _tmpBackdropPath: String?
          if (_stmt.isNull(_columnIndexOfBackdropPath)) {
            _tmpBackdropPath = null
          } else {
            _tmpBackdropPath = _stmt.getText(_columnIndexOfBackdropPath)
          }
          val _tmpReleaseDate: String?
          if (_stmt.isNull(_columnIndexOfReleaseDate)) {
            _tmpReleaseDate = null
          } else {
            _tmpReleaseDate = _stmt.getText(_columnIndexOfReleaseDate)
          }
          val _tmpVoteAverage: Double
          _tmpVoteAverage = _stmt.getDouble(_columnIndexOfVoteAverage)
          val _tmpLastSeasonNumber: Int
          _tmpLastSeasonNumber = _stmt.getLong(_columnIndexOfLastSeasonNumber).toInt()
          val _tmpLastEpisodeNumber: Int
          _tmpLastEpisodeNumber = _stmt.getLong(_columnIndexOfLastEpisodeNumber).toInt()
          val _tmpLastEpisodeTitle: String?
          if (_stmt.isNull(_columnIndexOfLastEpisodeTitle)) {
            _tmpLastEpisodeTitle = null
          } else {
            _tmpLastEpisodeTitle = _stmt.getText(_columnIndexOfLastEpisodeTitle)
          }
          val _tmpWatchedDurationSec: Int
          _tmpWatchedDurationSec = _stmt.getLong(_columnIndexOfWatchedDurationSec).toInt()
          val _tmpTotalDurationSec: Int
          _tmpTotalDurationSec = _stmt.getLong(_columnIndexOfTotalDurationSec).toInt()
          val _tmpProgressPercent: Float
          _tmpProgressPercent = _stmt.getDouble(_columnIndexOfProgressPercent).toFloat()
          val _tmpLastWatchedAt: Long
          _tmpLastWatchedAt = _stmt.getLong(_columnIndexOfLastWatchedAt)
          _item = WatchHistoryEntity(_tmpMediaId,_tmpTitle,_tmpIsTv,_tmpPosterPath,_tmpBackdropPath,_tmpReleaseDate,_tmpVoteAverage,_tmpLastSeasonNumber,_tmpLastEpisodeNumber,_tmpLastEpisodeTitle,_tmpWatchedDurationSec,_tmpTotalDurationSec,_tmpProgressPercent,_tmpLastWatchedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observes one row by mediaId. It emits null while no row matches, then the entity once it
   * exists, and null again if the row is later deleted.
   */
  public override fun getWatchHistoryByIdFlow(mediaId: Int): Flow<WatchHistoryEntity?> {
    // LIMIT 1 stops at the first match, so the method yields at most one entity even if several
    // rows shared the mediaId.
    val _sql: String = "SELECT * FROM watch_history WHERE mediaId = ? LIMIT 1"
    return createFlow(__db, false, arrayOf("watch_history")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The argument is bound before the column lookups and before step. The single placeholder
        // is index 1.
        _stmt.bindLong(_argIndex, mediaId.toLong())
        val _columnIndexOfMediaId: Int = getColumnIndexOrThrow(_stmt, "mediaId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfIsTv: Int = getColumnIndexOrThrow(_stmt, "isTv")
        val _columnIndexOfPosterPath: Int = getColumnIndexOrThrow(_stmt, "posterPath")
        val _columnIndexOfBackdropPath: Int = getColumnIndexOrThrow(_stmt, "backdropPath")
        val _columnIndexOfReleaseDate: Int = getColumnIndexOrThrow(_stmt, "releaseDate")
        val _columnIndexOfVoteAverage: Int = getColumnIndexOrThrow(_stmt, "voteAverage")
        val _columnIndexOfLastSeasonNumber: Int = getColumnIndexOrThrow(_stmt, "lastSeasonNumber")
        val _columnIndexOfLastEpisodeNumber: Int = getColumnIndexOrThrow(_stmt, "lastEpisodeNumber")
        val _columnIndexOfLastEpisodeTitle: Int = getColumnIndexOrThrow(_stmt, "lastEpisodeTitle")
        val _columnIndexOfWatchedDurationSec: Int = getColumnIndexOrThrow(_stmt, "watchedDurationSec")
        val _columnIndexOfTotalDurationSec: Int = getColumnIndexOrThrow(_stmt, "totalDurationSec")
        val _columnIndexOfProgressPercent: Int = getColumnIndexOrThrow(_stmt, "progressPercent")
        val _columnIndexOfLastWatchedAt: Int = getColumnIndexOrThrow(_stmt, "lastWatchedAt")
        // step is called only once here. true yields the mapped row, and false, meaning no match,
        // yields null.
        val _result: WatchHistoryEntity?
        if (_stmt.step()) {
          val _tmpMediaId: Int
          _tmpMediaId = _stmt.getLong(_columnIndexOfMediaId).toInt()
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpIsTv: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsTv).toInt()
          _tmpIsTv = _tmp != 0
          val _tmpPosterPath: String?
          if (_stmt.isNull(_columnIndexOfPosterPath)) {
            _tmpPosterPath = null
          } else {
            _tmpPosterPath = _stmt.getText(_columnIndexOfPosterPath)
          }
          val _tmpBackdropPath: String?
          if (_stmt.isNull(_columnIndexOfBackdropPath)) {
            _tmpBackdropPath = null
          } else {
            _tmpBackdropPath = _stmt.getText(_columnIndexOfBackdropPath)
          }
          val _tmpReleaseDate: String?
          if (_stmt.isNull(_columnIndexOfReleaseDate)) {
            _tmpReleaseDate = null
          } else {
            _tmpReleaseDate = _stmt.getText(_columnIndexOfReleaseDate)
          }
          val _tmpVoteAverage: Double
          _tmpVoteAverage = _stmt.getDouble(_columnIndexOfVoteAverage)
          val _tmpLastSeasonNumber: Int
          _tmpLastSeasonNumber = _stmt.getLong(_columnIndexOfLastSeasonNumber).toInt()
          val _tmpLastEpisodeNumber: Int
          _tmpLastEpisodeNumber = _stmt.getLong(_columnIndexOfLastEpisodeNumber).toInt()
          val _tmpLastEpisodeTitle: String?
          if (_stmt.isNull(_columnIndexOfLastEpisodeTitle)) {
            _tmpLastEpisodeTitle = null
          } else {
            _tmpLastEpisodeTitle = _stmt.getText(_columnIndexOfLastEpisodeTitle)
          }
          val _tmpWatchedDurationSec: Int
          _tmpWatchedDurationSec = _stmt.getLong(_columnIndexOfWatchedDurationSec).toInt()
          val _tmpTotalDurationSec: Int
          _tmpTotalDurationSec = _stmt.getLong(_columnIndexOfTotalDurationSec).toInt()
          val _tmpProgressPercent: Float
          _tmpProgressPercent = _stmt.getDouble(_columnIndexOfProgressPercent).toFloat()
          val _tmpLastWatchedAt: Long
          _tmpLastWatchedAt = _stmt.getLong(_columnIndexOfLastWatchedAt)
          _result = WatchHistoryEntity(_tmpMediaId,_tmpTitle,_tmpIsTv,_tmpPosterPath,_tmpBackdropPath,_tmpReleaseDate,_tmpVoteAverage,_tmpLastSeasonNumber,_tmpLastEpisodeNumber,_tmpLastEpisodeTitle,_tmpWatchedDurationSec,_tmpTotalDurationSec,_tmpProgressPercent,_tmpLastWatchedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read of the same row. performSuspending runs with read-only true and no transaction,
   * and it returns the entity or null without observing later changes.
   */
  public override suspend fun getWatchHistoryById(mediaId: Int): WatchHistoryEntity? {
    val _sql: String = "SELECT * FROM watch_history WHERE mediaId = ? LIMIT 1"
    // A read-only connection is enough because the block only selects; the write methods below
    // pass false and true instead.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, mediaId.toLong())
        val _columnIndexOfMediaId: Int = getColumnIndexOrThrow(_stmt, "mediaId")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfIsTv: Int = getColumnIndexOrThrow(_stmt, "isTv")
        val _columnIndexOfPosterPath: Int = getColumnIndexOrThrow(_stmt, "posterPath")
        val _columnIndexOfBackdropPath: Int = getColumnIndexOrThrow(_stmt, "backdropPath")
        val _columnIndexOfReleaseDate: Int = getColumnIndexOrThrow(_stmt, "releaseDate")
        val _columnIndexOfVoteAverage: Int = getColumnIndexOrThrow(_stmt, "voteAverage")
        val _columnIndexOfLastSeasonNumber: Int = getColumnIndexOrThrow(_stmt, "lastSeasonNumber")
        val _columnIndexOfLastEpisodeNumber: Int = getColumnIndexOrThrow(_stmt, "lastEpisodeNumber")
        val _columnIndexOfLastEpisodeTitle: Int = getColumnIndexOrThrow(_stmt, "lastEpisodeTitle")
        val _columnIndexOfWatchedDurationSec: Int = getColumnIndexOrThrow(_stmt, "watchedDurationSec")
        val _columnIndexOfTotalDurationSec: Int = getColumnIndexOrThrow(_stmt, "totalDurationSec")
        val _columnIndexOfProgressPercent: Int = getColumnIndexOrThrow(_stmt, "progressPercent")
        val _columnIndexOfLastWatchedAt: Int = getColumnIndexOrThrow(_stmt, "lastWatchedAt")
        val _result: WatchHistoryEntity?
        if (_stmt.step()) {
          val _tmpMediaId: Int
          _tmpMediaId = _stmt.getLong(_columnIndexOfMediaId).toInt()
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpIsTv: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsTv).toInt()
          _tmpIsTv = _tmp != 0
          val _tmpPosterPath: String?
          if (_stmt.isNull(_columnIndexOfPosterPath)) {
            _tmpPosterPath = null
          } else {
            _tmpPosterPath = _stmt.getText(_columnIndexOfPosterPath)
          }
          val _tmpBackdropPath: String?
          if (_stmt.isNull(_columnIndexOfBackdropPath)) {
            _tmpBackdropPath = null
          } else {
            _tmpBackdropPath = _stmt.getText(_columnIndexOfBackdropPath)
          }
          val _tmpReleaseDate: String?
          if (_stmt.isNull(_columnIndexOfReleaseDate)) {
            _tmpReleaseDate = null
          } else {
            _tmpReleaseDate = _stmt.getText(_columnIndexOfReleaseDate)
          }
          val _tmpVoteAverage: Double
          _tmpVoteAverage = _stmt.getDouble(_columnIndexOfVoteAverage)
          val _tmpLastSeasonNumber: Int
          _tmpLastSeasonNumber = _stmt.getLong(_columnIndexOfLastSeasonNumber).toInt()
          val _tmpLastEpisodeNumber: Int
          _tmpLastEpisodeNumber = _stmt.getLong(_columnIndexOfLastEpisodeNumber).toInt()
          val _tmpLastEpisodeTitle: String?
          if (_stmt.isNull(_columnIndexOfLastEpisodeTitle)) {
            _tmpLastEpisodeTitle = null
          } else {
            _tmpLastEpisodeTitle = _stmt.getText(_columnIndexOfLastEpisodeTitle)
          }
          val _tmpWatchedDurationSec: Int
          _tmpWatchedDurationSec = _stmt.getLong(_columnIndexOfWatchedDurationSec).toInt()
          val _tmpTotalDurationSec: Int
          _tmpTotalDurationSec = _stmt.getLong(_columnIndexOfTotalDurationSec).toInt()
          val _tmpProgressPercent: Float
          _tmpProgressPercent = _stmt.getDouble(_columnIndexOfProgressPercent).toFloat()
          val _tmpLastWatchedAt: Long
          _tmpLastWatchedAt = _stmt.getLong(_columnIndexOfLastWatchedAt)
          _result = WatchHistoryEntity(_tmpMediaId,_tmpTitle,_tmpIsTv,_tmpPosterPath,_tmpBackdropPath,_tmpReleaseDate,_tmpVoteAverage,_tmpLastSeasonNumber,_tmpLastEpisodeNumber,_tmpLastEpisodeTitle,_tmpWatchedDurationSec,_tmpTotalDurationSec,_tmpProgressPercent,_tmpLastWatchedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observes every episode row of one series, sorted by season and then episode. The columns
   * compare as integers, so season 1 episode 10 follows season 1 episode 2 and precedes season 2
   * episode 1.
   */
  public override fun getWatchedEpisodesForSeriesFlow(seriesId: Int): Flow<List<WatchedEpisodeEntity>> {
    val _sql: String = "SELECT * FROM watched_episodes WHERE seriesId = ? ORDER BY seasonNumber ASC, episodeNumber ASC"
    // Only watched_episodes is watched, so writes to watch_history never re-run this query.
    return createFlow(__db, false, arrayOf("watched_episodes")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, seriesId.toLong())
        // Nine columns, matching the episode adapter's column list; an unknown seriesId simply
        // produces an empty list.
        val _columnIndexOfSeriesId: Int = getColumnIndexOrThrow(_stmt, "seriesId")
        val _columnIndexOfSeasonNumber: Int = getColumnIndexOrThrow(_stmt, "seasonNumber")
        val _columnIndexOfEpisodeNumber: Int = getColumnIndexOrThrow(_stmt, "episodeNumber")
        val _columnIndexOfEpisodeTitle: Int = getColumnIndexOrThrow(_stmt, "episodeTitle")
        val _columnIndexOfWatchedDurationSec: Int = getColumnIndexOrThrow(_stmt, "watchedDurationSec")
        val _columnIndexOfTotalDurationSec: Int = getColumnIndexOrThrow(_stmt, "totalDurationSec")
        val _columnIndexOfProgressPercent: Int = getColumnIndexOrThrow(_stmt, "progressPercent")
        val _columnIndexOfIsCompleted: Int = getColumnIndexOrThrow(_stmt, "isCompleted")
        val _columnIndexOfLastWatchedAt: Int = getColumnIndexOrThrow(_stmt, "lastWatchedAt")
        val _result: MutableList<WatchedEpisodeEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: WatchedEpisodeEntity
          val _tmpSeriesId: Int
          _tmpSeriesId = _stmt.getLong(_columnIndexOfSeriesId).toInt()
          val _tmpSeasonNumber: Int
          _tmpSeasonNumber = _stmt.getLong(_columnIndexOfSeasonNumber).toInt()
          val _tmpEpisodeNumber: Int
          _tmpEpisodeNumber = _stmt.getLong(_columnIndexOfEpisodeNumber).toInt()
          val _tmpEpisodeTitle: String
          // episodeTitle is read without an isNull check, matching the non-null field that the
          // adapter binds with bindText.
          _tmpEpisodeTitle = _stmt.getText(_columnIndexOfEpisodeTitle)
          val _tmpWatchedDurationSec: Int
          _tmpWatchedDurationSec = _stmt.getLong(_columnIndexOfWatchedDurationSec).toInt()
          val _tmpTotalDurationSec: Int
          _tmpTotalDurationSec = _stmt.getLong(_columnIndexOfTotalDurationSec).toInt()
          val _tmpProgressPercent: Float
          _tmpProgressPercent = _stmt.getDouble(_columnIndexOfProgressPercent).toFloat()
          val _tmpIsCompleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCompleted).toInt()
          // Any nonzero stored value maps to true, and 0 maps to false.
          _tmpIsCompleted = _tmp != 0
          val _tmpLastWatchedAt: Long
          _tmpLastWatchedAt = _stmt.getLong(_columnIndexOfLastWatchedAt)
          _item = WatchedEpisodeEntity(_tmpSeriesId,_tmpSeasonNumber,_tmpEpisodeNumber,_tmpEpisodeTitle,_tmpWatchedDurationSec,_tmpTotalDurationSec,_tmpProgressPercent,_tmpIsCompleted,_tmpLastWatchedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up a single episode by series, season and episode number, and returns null when that
   * combination has no row.
   */
  public override suspend fun getWatchedEpisode(
    seriesId: Int,
    seasonNumber: Int,
    episodeNumber: Int,
  ): WatchedEpisodeEntity? {
    val _sql: String = "SELECT * FROM watched_episodes WHERE seriesId = ? AND seasonNumber = ? AND episodeNumber = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Parameters bind in the order their placeholders appear in the WHERE clause: seriesId,
        // then seasonNumber, then episodeNumber. Swapping two would quietly match a different
        // episode or none.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, seriesId.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, seasonNumber.toLong())
        _argIndex = 3
        _stmt.bindLong(_argIndex, episodeNumber.toLong())
        val _columnIndexOfSeriesId: Int = getColumnIndexOrThrow(_stmt, "seriesId")
        val _columnIndexOfSeasonNumber: Int = getColumnIndexOrThrow(_stmt, "seasonNumber")
        val _columnIndexOfEpisodeNumber: Int = getColumnIndexOrThrow(_stmt, "episodeNumber")
        val _columnIndexOfEpisodeTitle: Int = getColumnIndexOrThrow(_stmt, "episodeTitle")
        val _columnIndexOfWatchedDurationSec: Int = getColumnIndexOrThrow(_stmt, "watchedDurationSec")
        val _columnIndexOfTotalDurationSec: Int = getColumnIndexOrThrow(_stmt, "totalDurationSec")
        val _columnIndexOfProgressPercent: Int = getColumnIndexOrThrow(_stmt, "progressPercent")
        val _columnIndexOfIsCompleted: Int = getColumnIndexOrThrow(_stmt, "isCompleted")
        val _columnIndexOfLastWatchedAt: Int = getColumnIndexOrThrow(_stmt, "lastWatchedAt")
        val _result: WatchedEpisodeEntity?
        if (_stmt.step()) {
          val _tmpSeriesId: Int
          _tmpSeriesId = _stmt.getLong(_columnIndexOfSeriesId).toInt()
          val _tmpSeasonNumber: Int
          _tmpSeasonNumber = _stmt.getLong(_columnIndexOfSeasonNumber).toInt()
          val _tmpEpisodeNumber: Int
          _tmpEpisodeNumber = _stmt.getLong(_columnIndexOfEpisodeNumber).toInt()
          val _tmpEpisodeTitle: String
          _tmpEpisodeTitle = _stmt.getText(_columnIndexOfEpisodeTitle)
          val _tmpWatchedDurationSec: Int
          _tmpWatchedDurationSec = _stmt.getLong(_columnIndexOfWatchedDurationSec).toInt()
          val _tmpTotalDurationSec: Int
          _tmpTotalDurationSec = _stmt.getLong(_columnIndexOfTotalDurationSec).toInt()
          val _tmpProgressPercent: Float
          _tmpProgressPercent = _stmt.getDouble(_columnIndexOfProgressPercent).toFloat()
          val _tmpIsCompleted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCompleted).toInt()
          _tmpIsCompleted = _tmp != 0
          val _tmpLastWatchedAt: Long
          _tmpLastWatchedAt = _stmt.getLong(_columnIndexOfLastWatchedAt)
          _result = WatchedEpisodeEntity(_tmpSeriesId,_tmpSeasonNumber,_tmpEpisodeNumber,_tmpEpisodeTitle,_tmpWatchedDurationSec,_tmpTotalDurationSec,_tmpProgressPercent,_tmpIsCompleted,_tmpLastWatchedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the watch_history row for one mediaId inside a write transaction. An unknown id
   * deletes nothing and does not throw. Rows in watched_episodes are a separate table and stay
   * untouched.
   */
  public override suspend fun deleteWatchHistoryById(mediaId: Int): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM watch_history WHERE mediaId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, mediaId.toLong())
      // A DELETE returns no rows, so a single step runs it to completion, and its result is not
      // used.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Empties watch_history. Observers of the watch_history Flows then receive empty lists, or null
   * for the single-row Flow.
   */
  public override suspend fun clearAllWatchHistory(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM watch_history"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // An already empty table makes this a no-op that still counts as a write transaction.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes every episode row for one series and leaves other series and watch_history intact.
   * Nothing here pairs it with deleteWatchHistoryById, so forgetting a series in both tables takes
   * two calls.
   */
  public override suspend fun deleteWatchedEpisodesForSeries(seriesId: Int): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM watched_episodes WHERE seriesId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, seriesId.toLong())
      // Runs the DELETE once; it removes zero or more rows depending on how many episodes were
      // stored for the series.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Empties watched_episodes for every series; observers of getWatchedEpisodesForSeriesFlow then
   * receive empty lists.
   */
  public override suspend fun clearAllWatchedEpisodes(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM watched_episodes"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Empty because every entity field maps directly to a SQLite integer, real or text value, so
     * no type converter classes are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
