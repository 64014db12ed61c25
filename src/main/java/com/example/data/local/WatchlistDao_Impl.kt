/*
 * Implements WatchlistDao on a Room database, in the manner of WatchHistoryDao_Impl: the insert,
 * update and delete adapters turn an entity into positional SQL, every write runs in a write
 * transaction through performSuspending, reads map each row back by column name, and the Flow
 * variants rerun whenever Room reports that the watchlist table changed.
 */
package com.example.data.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * The insert, update and delete adapters all bind through bindAll, and the update adapter adds a
 * fourteenth binding. Queries on mediaKey reach at most one row because mediaKey is the primary
 * key. Queries on movieId match by id alone, so a movie and a series with the same id are both
 * affected. Three private helpers do the statement work: query maps SELECT * rows, exists reads a
 * single EXISTS flag, and execute runs one write in its own transaction. Each of them prepares the
 * statement, binds through the caller's lambda and closes it in finally.
 */
public class WatchlistDao_Impl(
  private val __db: RoomDatabase,
) : WatchlistDao {
  private val __insertAdapterOfWatchlistEntity = object : EntityInsertAdapter<WatchlistEntity>() {
    // With mediaKey as the primary key, inserting a key that already exists replaces that row, so
    // re-adding a title sets isWatched, userRating, notes and addedAt to whatever the new entity
    // carries.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `watchlist` (`mediaKey`,`movieId`,`title`,`posterPath`,`backdropPath`,`releaseDate`,`voteAverage`,`overview`,`isTv`,`isWatched`,`userRating`,`notes`,`addedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: WatchlistEntity) =
        bindAll(statement, entity)
  }

  private val __deleteAdapterOfWatchlistEntity = object : EntityDeleteOrUpdateAdapter<WatchlistEntity>() {
    // Only mediaKey is bound, so every other field of the passed entity is ignored; a key with no
    // stored row deletes nothing.
    protected override fun createQuery(): String = "DELETE FROM `watchlist` WHERE `mediaKey` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: WatchlistEntity) {
      statement.bindText(1, entity.mediaKey)
    }
  }

  // The 14th placeholder names the row to update by its old key.
  private val __updateAdapterOfWatchlistEntity = object : EntityDeleteOrUpdateAdapter<WatchlistEntity>() {
    // UPDATE OR ABORT: a constraint violation aborts this statement and throws, which rolls back
    // the surrounding transaction.
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `watchlist` SET `mediaKey` = ?,`movieId` = ?,`title` = ?,`posterPath` = ?,`backdropPath` = ?,`releaseDate` = ?,`voteAverage` = ?,`overview` = ?,`isTv` = ?,`isWatched` = ?,`userRating` = ?,`notes` = ?,`addedAt` = ? WHERE `mediaKey` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: WatchlistEntity) {
      bindAll(statement, entity)
      // Placeholder 14 receives the same value as placeholder 1, so the row matched is the one
      // already holding this mediaKey; if none does, nothing changes and no error is raised.
      statement.bindText(14, entity.mediaKey)
    }
  }

  /** Binds the thirteen columns in table order; nullable text gets an explicit bindNull. */
  private fun bindAll(statement: SQLiteStatement, entity: WatchlistEntity) {
    // Indexes 1 to 13 match both the INSERT column list and the UPDATE SET list; both adapters
    // depend on this order.
    statement.bindText(1, entity.mediaKey)
    statement.bindLong(2, entity.movieId.toLong())
    statement.bindText(3, entity.title)
    bindNullableText(statement, 4, entity.posterPath)
    bindNullableText(statement, 5, entity.backdropPath)
    bindNullableText(statement, 6, entity.releaseDate)
    statement.bindDouble(7, entity.voteAverage)
    bindNullableText(statement, 8, entity.overview)
    statement.bindLong(9, if (entity.isTv) 1L else 0L)
    statement.bindLong(10, if (entity.isWatched) 1L else 0L)
    // The Float rating is stored as REAL and read back with toFloat; a Float such as 3.5f survives
    // the trip through Double unchanged.
    statement.bindDouble(11, entity.userRating.toDouble())
    statement.bindText(12, entity.notes)
    statement.bindLong(13, entity.addedAt)
  }

  /**
   * Reruns whenever watchlist changes and emits the whole list, newest addedAt first.
   */
  public override fun getAllWatchlist(): Flow<List<WatchlistEntity>> =
      createFlow(__db, false, arrayOf("watchlist")) { _connection ->
        query(_connection, "SELECT * FROM watchlist ORDER BY addedAt DESC") { }
      }

  /**
   * Matches on movieId alone: if movie_42 and tv_42 are both saved, id 42 matches two rows, and
   * LIMIT 1 without ORDER BY returns whichever one SQLite reads first.
   */
  public override suspend fun getWatchlistMovieById(id: Int): WatchlistEntity? =
      performSuspending(__db, true, false) { _connection ->
        query(_connection, "SELECT * FROM watchlist WHERE movieId = ? LIMIT 1") { it.bindLong(1, id.toLong()) }.firstOrNull()
      }

  public override suspend fun getWatchlistMovieByKey(mediaKey: String): WatchlistEntity? =
      performSuspending(__db, true, false) { _connection ->
        query(_connection, "SELECT * FROM watchlist WHERE mediaKey = ? LIMIT 1") { it.bindText(1, mediaKey) }.firstOrNull()
      }

  /**
   * True when any row, movie or series, carries this movieId.
   */
  public override suspend fun isInWatchlist(id: Int): Boolean =
      performSuspending(__db, true, false) { _connection ->
        exists(_connection, "SELECT EXISTS(SELECT 1 FROM watchlist WHERE movieId = ?)") { it.bindLong(1, id.toLong()) }
      }

  public override suspend fun isInWatchlistByKey(mediaKey: String): Boolean =
      performSuspending(__db, true, false) { _connection ->
        exists(_connection, "SELECT EXISTS(SELECT 1 FROM watchlist WHERE mediaKey = ?)") { it.bindText(1, mediaKey) }
      }

  /**
   * Emits again after each change to watchlist, so an observer of one key sees the flag flip on
   * insert or delete of that key.
   */
  public override fun isInWatchlistFlow(mediaKey: String): Flow<Boolean> =
      createFlow(__db, false, arrayOf("watchlist")) { _connection ->
        exists(_connection, "SELECT EXISTS(SELECT 1 FROM watchlist WHERE mediaKey = ?)") { it.bindText(1, mediaKey) }
      }

  public override suspend fun insert(movie: WatchlistEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfWatchlistEntity.insert(_connection, movie)
  }

  /**
   * handle returns the number of rows changed; that count is dropped, so updating a key that is
   * not stored completes without error.
   */
  public override suspend fun update(movie: WatchlistEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfWatchlistEntity.handle(_connection, movie)
    // The block's last expression is its result, so Unit stands in place of the Int that handle
    // returns.
    Unit
  }

  public override suspend fun delete(movie: WatchlistEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfWatchlistEntity.handle(_connection, movie)
    Unit
  }

  /**
   * Removes every row with this movieId, so id 42 deletes both movie_42 and tv_42 when both exist.
   */
  public override suspend fun deleteById(id: Int): Unit =
      execute("DELETE FROM watchlist WHERE movieId = ?") { it.bindLong(1, id.toLong()) }

  public override suspend fun deleteByKey(mediaKey: String): Unit =
      execute("DELETE FROM watchlist WHERE mediaKey = ?") { it.bindText(1, mediaKey) }

  /**
   * Like deleteById, this sets the flag on every row sharing the movieId, whether movie or series.
   */
  public override suspend fun updateWatchedStatus(id: Int, isWatched: Boolean): Unit =
      execute("UPDATE watchlist SET isWatched = ? WHERE movieId = ?") {
        it.bindLong(1, if (isWatched) 1L else 0L)
        it.bindLong(2, id.toLong())
      }

  public override suspend fun updateWatchedStatusByKey(mediaKey: String, isWatched: Boolean): Unit =
      execute("UPDATE watchlist SET isWatched = ? WHERE mediaKey = ?") {
        it.bindLong(1, if (isWatched) 1L else 0L)
        it.bindText(2, mediaKey)
      }

  /** Runs one write statement in a write transaction; the statement is closed even on failure. */
  private suspend fun execute(sql: String, bind: (SQLiteStatement) -> Unit): Unit =
      performSuspending(__db, false, true) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
          bind(_stmt)
          // One step runs an UPDATE or DELETE to completion; the return value is not needed
          // because such statements produce no rows.
          _stmt.step()
        } finally {
          _stmt.close()
        }
        Unit
      }

  private fun exists(connection: SQLiteConnection, sql: String, bind: (SQLiteStatement) -> Unit): Boolean {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
      bind(_stmt)
      // EXISTS yields one row holding 0 or 1; the step check returns false if no row comes back at
      // all.
      return _stmt.step() && _stmt.getLong(0).toInt() != 0
    } finally {
      _stmt.close()
    }
  }

  /** Maps every row of a SELECT * on watchlist back into an entity, looking columns up by name. */
  private fun query(connection: SQLiteConnection, sql: String, bind: (SQLiteStatement) -> Unit): List<WatchlistEntity> {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
      bind(_stmt)
      // Columns are looked up by name before stepping, so the column order of SELECT * does not
      // matter.
      val c = { name: String -> getColumnIndexOrThrow(_stmt, name) }
      val iKey = c("mediaKey"); val iMovieId = c("movieId"); val iTitle = c("title")
      val iPoster = c("posterPath"); val iBackdrop = c("backdropPath"); val iRelease = c("releaseDate")
      val iVote = c("voteAverage"); val iOverview = c("overview"); val iIsTv = c("isTv")
      val iWatched = c("isWatched"); val iRating = c("userRating"); val iNotes = c("notes"); val iAdded = c("addedAt")
      val _result: MutableList<WatchlistEntity> = mutableListOf()
      while (_stmt.step()) {
        _result.add(
          WatchlistEntity(
            _stmt.getText(iKey),
            _stmt.getLong(iMovieId).toInt(),
            _stmt.getText(iTitle),
            nullableText(_stmt, iPoster),
            nullableText(_stmt, iBackdrop),
            nullableText(_stmt, iRelease),
            _stmt.getDouble(iVote),
            nullableText(_stmt, iOverview),
            _stmt.getLong(iIsTv).toInt() != 0,
            _stmt.getLong(iWatched).toInt() != 0,
            _stmt.getDouble(iRating).toFloat(),
            _stmt.getText(iNotes),
            _stmt.getLong(iAdded)
          )
        )
      }
      return _result
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /** Empty: every column is a plain integer, real or text value. */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}

/** Shared by the hand-written DAOs: a null String binds as SQL NULL. */
internal fun bindNullableText(statement: SQLiteStatement, index: Int, value: String?) {
  if (value == null) statement.bindNull(index) else statement.bindText(index, value)
}

/** Shared by the hand-written DAOs: SQL NULL reads back as null. */
internal fun nullableText(statement: SQLiteStatement, index: Int): String? =
    if (statement.isNull(index)) null else statement.getText(index)
