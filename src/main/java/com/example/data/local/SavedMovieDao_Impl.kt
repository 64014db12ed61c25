/*
 * Implements SavedMovieDao on a Room database, in the manner of WatchHistoryDao_Impl: upserts go
 * through one INSERT OR REPLACE adapter in a write transaction, reads map each saved_movies row
 * back by column name, and the Flow reruns whenever Room reports that saved_movies changed.
 */
package com.example.data.local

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
 * Every read opens a read-only connection without a transaction (performSuspending with true,
 * false). Every write asks for a write connection inside a transaction (false, true). All reads go
 * through query, which prepares the SQL, lets the caller bind parameters, builds one entity per
 * row and closes the statement. getAllSavedMoviesFlow reuses query on each rerun, so collectors
 * get the whole table again after every change.
 */
public class SavedMovieDao_Impl(
  private val __db: RoomDatabase,
) : SavedMovieDao {
  private val __insertAdapterOfSavedMovieEntity = object : EntityInsertAdapter<SavedMovieEntity>() {
    // INSERT OR REPLACE: when an incoming row clashes with a stored one on a unique or primary-key
    // constraint, SQLite deletes the old row and inserts the new one, so upsert does not fail on a
    // duplicate key.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `saved_movies` (`id`,`title`,`isTv`,`releaseDate`,`isUpcoming`,`posterPath`,`backdropPath`,`overview`,`voteAverage`,`genreIdsCsv`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: SavedMovieEntity) {
      // Placeholder numbers follow the column list in createQuery; reordering one side without the
      // other writes values into the wrong columns.
      statement.bindLong(1, entity.id.toLong())
      statement.bindText(2, entity.title)
      // SQLite has no boolean type: true is stored as 1 and false as 0, and query reads any
      // non-zero value back as true.
      statement.bindLong(3, if (entity.isTv) 1L else 0L)
      statement.bindText(4, entity.releaseDate)
      statement.bindLong(5, if (entity.isUpcoming) 1L else 0L)
      // Only these three columns may hold NULL; the other text columns are bound with bindText and
      // take non-null values.
      bindNullableText(statement, 6, entity.posterPath)
      bindNullableText(statement, 7, entity.backdropPath)
      bindNullableText(statement, 8, entity.overview)
      statement.bindDouble(9, entity.voteAverage)
      statement.bindText(10, entity.genreIdsCsv)
      statement.bindLong(11, entity.updatedAt)
    }
  }

  public override fun getAllSavedMoviesFlow(): Flow<List<SavedMovieEntity>> =
      createFlow(__db, false, arrayOf("saved_movies")) { _connection ->
        query(_connection, "SELECT * FROM saved_movies") { }
      }

  /**
   * firstOrNull turns an empty result, such as an id never saved, into null.
   */
  public override suspend fun getById(id: Int): SavedMovieEntity? =
      performSuspending(__db, true, false) { _connection ->
        query(_connection, "SELECT * FROM saved_movies WHERE id = ? LIMIT 1") { it.bindLong(1, id.toLong()) }.firstOrNull()
      }

  public override suspend fun upsert(item: SavedMovieEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSavedMovieEntity.insert(_connection, item)
  }

  /**
   * The whole list shares one transaction, so a failure on any item rolls back the items written
   * before it; an empty list writes nothing.
   */
  public override suspend fun upsertAll(items: List<SavedMovieEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSavedMovieEntity.insert(_connection, items)
  }

  /**
   * Returns every row with isTv = 0 whatever isUpcoming holds; releaseDate is compared as text, so
   * the order is chronological only when dates share a sortable form such as yyyy-MM-dd, where
   * 2024-03-05 comes before 2024-11-01.
   */
  public override suspend fun getUpcomingMoviesSnapshot(): List<SavedMovieEntity> =
      performSuspending(__db, true, false) { _connection ->
        query(_connection, "SELECT * FROM saved_movies WHERE isTv = 0 ORDER BY releaseDate ASC") { }
      }

  public override suspend fun getUpcomingTvSnapshot(): List<SavedMovieEntity> =
      performSuspending(__db, true, false) { _connection ->
        query(_connection, "SELECT * FROM saved_movies WHERE isTv = 1 ORDER BY releaseDate ASC") { }
      }

  private fun query(connection: SQLiteConnection, sql: String, bind: (SQLiteStatement) -> Unit): List<SavedMovieEntity> {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
      bind(_stmt)
      // Column indexes are found once, before the first step, so SELECT * may return columns in
      // any order; a missing column throws before any row is read.
      val c = { name: String -> getColumnIndexOrThrow(_stmt, name) }
      val iId = c("id"); val iTitle = c("title"); val iIsTv = c("isTv"); val iRelease = c("releaseDate")
      val iUpcoming = c("isUpcoming"); val iPoster = c("posterPath"); val iBackdrop = c("backdropPath")
      val iOverview = c("overview"); val iVote = c("voteAverage"); val iGenres = c("genreIdsCsv"); val iUpdated = c("updatedAt")
      val _result: MutableList<SavedMovieEntity> = mutableListOf()
      while (_stmt.step()) {
        _result.add(
          SavedMovieEntity(
            _stmt.getLong(iId).toInt(),
            _stmt.getText(iTitle),
            _stmt.getLong(iIsTv).toInt() != 0,
            _stmt.getText(iRelease),
            _stmt.getLong(iUpcoming).toInt() != 0,
            nullableText(_stmt, iPoster),
            nullableText(_stmt, iBackdrop),
            nullableText(_stmt, iOverview),
            _stmt.getDouble(iVote),
            _stmt.getText(iGenres),
            _stmt.getLong(iUpdated)
          )
        )
      }
      return _result
    } finally {
      // Runs on the normal path and after any exception from bind, lookup or mapping, so the
      // prepared statement is always closed.
      _stmt.close()
    }
  }

  public companion object {
    /** Empty: every column is a plain integer, real or text value. */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
