/*
 * Maps SpeedTestResult objects to and from rows of the speed_test table through Room's SQLite
 * wrappers. The constructor builds four reusable statements over one shared RoomDatabase. The
 * insert, delete and update methods each borrow one of those statements, bind parameters, run it
 * inside a transaction and hand it back. Every read method acquires a pooled RoomSQLiteQuery and
 * runs it with DBUtil.query. It copies columns into new SpeedTestResult objects or a single
 * number, then closes the cursor and releases the query in a finally block. All calls block the
 * calling thread until SQLite answers.
 */
package app.speedtest.dao;

import android.database.Cursor;

import app.speedtest.model.SpeedTestResult;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements SpeedTestDao against the speed_test schema. Reads look columns up by name and writes
 * bind by position, so every column name and parameter index here must stay in step with that
 * table.
 */
@SuppressWarnings("unchecked")
public final class SpeedTestDaoImpl implements SpeedTestDao {
  /**
   * Database that every statement and query here runs against. It also supplies the begin,
   * mark-successful and end calls that each write wraps around its statement.
   */
  public final RoomDatabase database;

  /**
   * Builds and caches the INSERT statement and binds all eighteen columns of a SpeedTestResult to
   * it; only insert uses it.
   */
  public final androidx.room.EntityInsertionAdapter<SpeedTestResult> insertAdapter;

  /**
   * Holds the cached DELETE-by-id statement that delete acquires, binds and releases on every
   * call.
   */
  public final androidx.room.EntityDeletionOrUpdateAdapter<SpeedTestResult> deleteAdapter;

  /**
   * Cached single-column UPDATE keyed by id. The acquire/release pair in updateName keeps it
   * reusable across calls.
   */
  public final SharedSQLiteStatement updateNameStatement;

  /**
   * Cached single-column UPDATE of app_performance keyed by id, borrowed and returned by
   * updateAppPerformance.
   */
  public final SharedSQLiteStatement updateAppPerformanceStatement;

  /**
   * Only creates the statement holders. Each SQL string is compiled when its statement is first
   * acquired, so construction does not touch the database.
   */
  public SpeedTestDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new androidx.room.EntityInsertionAdapter<SpeedTestResult>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends NULL instead of 0, so a result whose resultId is still 0 leaves the
        // id for SQLite to assign, while a nonzero id is written as given. OR ABORT makes a clash
        // with an existing row's key fail the statement instead of replacing that row.
        return "INSERT OR ABORT INTO `speed_test` (`id`,`name`,`time`,`latitude`,`longitude`,`connection_type`,`network_name_sim`,`network_name`,`latency`,`download_speed`,`upload_speed`,`public_ip`,`internal_ip`,`ssid`,`app_performance`,`network_type`,`download_size`,`upload_size`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, SpeedTestResult value) {
        // Parameter indexes follow the column list above one for one. Adding a column means adding
        // it in both places and shifting every later index.
        statement.bindLong(1, value.resultId);
        // String fields bind NULL explicitly when absent, because bindString does not accept null.
        // Primitive fields are always bound as numbers.
        if (value.name == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.name);
        }
        statement.bindLong(3, value.timeMillis);
        statement.bindDouble(4, value.latitude);
        statement.bindDouble(5, value.longitude);
        // networkTypeInt goes into connection_type, while networkType at index 16 goes into
        // network_type. The read methods map them back the same way.
        statement.bindLong(6, value.networkTypeInt);
        if (value.networkNameSim == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.networkNameSim);
        }
        if (value.carrierName == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.carrierName);
        }
        // minMedianLatency is stored in latency, and carrierName above in network_name. Field and
        // column names differ here, so match them by position rather than by name.
        statement.bindLong(9, value.minMedianLatency);
        statement.bindLong(10, value.downloadSpeed);
        statement.bindLong(11, value.uploadSpeed);
        if (value.publicIp == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, value.publicIp);
        }
        if (value.internalIp == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, value.internalIp);
        }
        if (value.ssid == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, value.ssid);
        }
        if (value.appsPerformanceJson == null) {
          statement.bindNull(15);
        } else {
          // The JSON text lands in app_performance; updateAppPerformance can later overwrite just
          // this column.
          statement.bindString(15, value.appsPerformanceJson);
        }
        statement.bindLong(16, value.networkType);
        statement.bindLong(17, value.downloadSize);
        statement.bindLong(18, value.uploadSize);
      }
    };
    this.deleteAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<SpeedTestResult>(database) {
      @Override
      public String createQuery() {
        // Matches on id alone; no other field of the passed object affects which row goes.
        return "DELETE FROM `speed_test` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, SpeedTestResult value) {
        statement.bindLong(1, value.resultId);
      }
    };
    this.updateNameStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final StringBuilder _sql = new StringBuilder();
        // Parameter 1 is the new name and parameter 2 the id, matching the bind order in
        // updateName.
        _sql.append("UPDATE speed_test SET name= ? WHERE id= ?");
        return _sql.toString();
      }
    };
    this.updateAppPerformanceStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final StringBuilder _sql = new StringBuilder();
        // Parameter 1 is the new app_performance text and parameter 2 the id, matching
        // updateAppPerformance.
        _sql.append("UPDATE speed_test SET app_performance= ? WHERE id= ?");
        return _sql.toString();
      }
    };
  }

  @Override
  public long insert(final SpeedTestResult result) {
    // Room's check that this blocking call is not made inside a suspending transaction. It throws
    // before any row is touched.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Acquires the cached INSERT, binds through bind above, executes it and returns the new
      // row's rowid. For example, if SQLite picks 7 for a resultId of 0, this returns 7.
      final long _result = insertAdapter.insertAndReturnId(result);
      // Marking success before endTransaction is what commits. If the insert throws, this line is
      // skipped and endTransaction rolls the work back.
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public int delete(final SpeedTestResult result) {
    // Starts at 0 and receives the single statement's change count, so the result is the number of
    // rows removed: 0 when no row has that id.
    int _total = 0;
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      final SupportSQLiteStatement _stmt = deleteAdapter.acquire();
      final int _updated;
      // The statement must be released on the failure path as well as the normal one. Otherwise it
      // stays marked in use, and later acquires compile a fresh statement instead of reusing this
      // one.
      try {
        _stmt.bindLong(1, result.resultId);
        _updated = _stmt.executeUpdateDelete();
      } catch (Throwable t) {
        deleteAdapter.release(_stmt);
        // Rethrown after release, so setTransactionSuccessful is skipped and endTransaction rolls
        // back.
        throw t;
      }
      // hand the shared statement back
      deleteAdapter.release(_stmt);
      _total += _updated;
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public int updateName(final long id, final String name) {
    database.assertNotSuspendingTransaction();
    // Binding happens before the transaction begins. The finally block releases the statement only
    // after endTransaction, whether the update succeeds or throws.
    final SupportSQLiteStatement _stmt = updateNameStatement.acquire();
    // A null name writes SQL NULL into the column rather than failing.
    if (name == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, name);
    }
    _stmt.bindLong(2, id);
    database.beginTransaction();
    try {
      // Returns the number of rows changed, which is 0 when no row has this id.
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      // hand the shared statement back
      updateNameStatement.release(_stmt);
    }
  }

  @Override
  public SpeedTestResult getById(final long id) {
    // IN (?) with one bound value matches exactly like id = ?. The 1 passed to acquire is the
    // number of argument slots in the pooled query.
    final String _sql = "SELECT * FROM speed_test WHERE id IN (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    database.assertNotSuspendingTransaction();
    // With false and null, the cursor is used as returned, with no in-memory copy and no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Indexes are resolved once per query. getColumnIndexOrThrow throws if the result lacks a
      // column, for example after a schema change renames it.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfNetworkTypeInt = CursorUtil.getColumnIndexOrThrow(_cursor, "connection_type");
      final int _cursorIndexOfNetworkNameSim = CursorUtil.getColumnIndexOrThrow(_cursor, "network_name_sim");
      final int _cursorIndexOfCarrierName = CursorUtil.getColumnIndexOrThrow(_cursor, "network_name");
      final int _cursorIndexOfMinMedianLatency = CursorUtil.getColumnIndexOrThrow(_cursor, "latency");
      final int _cursorIndexOfDownloadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "download_speed");
      final int _cursorIndexOfUploadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_speed");
      final int _cursorIndexOfPublicIp = CursorUtil.getColumnIndexOrThrow(_cursor, "public_ip");
      final int _cursorIndexOfInternalIp = CursorUtil.getColumnIndexOrThrow(_cursor, "internal_ip");
      final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
      final int _cursorIndexOfAppsPerformanceJson = CursorUtil.getColumnIndexOrThrow(_cursor, "app_performance");
      final int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_type");
      final int _cursorIndexOfDownloadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "download_size");
      final int _cursorIndexOfUploadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_size");
      final SpeedTestResult _result;
      // Only the first row is read. When no row matches, null is returned rather than an
      // exception.
      if(_cursor.moveToFirst()) {
        _result = new SpeedTestResult();
        _result.resultId = _cursor.getLong(_cursorIndexOfId);
        // isNull checks keep SQL NULL as Java null for the string fields; numeric fields are read
        // directly.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        _result.timeMillis = _cursor.getLong(_cursorIndexOfTimeMillis);
        _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _result.networkTypeInt = _cursor.getInt(_cursorIndexOfNetworkTypeInt);
        if (_cursor.isNull(_cursorIndexOfNetworkNameSim)) {
          _result.networkNameSim = null;
        } else {
          _result.networkNameSim = _cursor.getString(_cursorIndexOfNetworkNameSim);
        }
        if (_cursor.isNull(_cursorIndexOfCarrierName)) {
          _result.carrierName = null;
        } else {
          _result.carrierName = _cursor.getString(_cursorIndexOfCarrierName);
        }
        _result.minMedianLatency = _cursor.getLong(_cursorIndexOfMinMedianLatency);
        _result.downloadSpeed = _cursor.getLong(_cursorIndexOfDownloadSpeed);
        _result.uploadSpeed = _cursor.getLong(_cursorIndexOfUploadSpeed);
        if (_cursor.isNull(_cursorIndexOfPublicIp)) {
          _result.publicIp = null;
        } else {
          _result.publicIp = _cursor.getString(_cursorIndexOfPublicIp);
        }
        if (_cursor.isNull(_cursorIndexOfInternalIp)) {
          _result.internalIp = null;
        } else {
          _result.internalIp = _cursor.getString(_cursorIndexOfInternalIp);
        }
        if (_cursor.isNull(_cursorIndexOfSsid)) {
          _result.ssid = null;
        } else {
          _result.ssid = _cursor.getString(_cursorIndexOfSsid);
        }
        if (_cursor.isNull(_cursorIndexOfAppsPerformanceJson)) {
          _result.appsPerformanceJson = null;
        } else {
          _result.appsPerformanceJson = _cursor.getString(_cursorIndexOfAppsPerformanceJson);
        }
        _result.networkType = _cursor.getInt(_cursorIndexOfNetworkType);
        _result.downloadSize = _cursor.getLong(_cursorIndexOfDownloadSize);
        _result.uploadSize = _cursor.getLong(_cursorIndexOfUploadSize);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and returning the query to Room's pool both happen even when mapping
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public SpeedTestResult getLatest() {
    // The latest row is the one with the largest id, not the largest time. On an empty table the
    // subquery yields NULL, id = NULL matches nothing, and null is returned.
    final String _sql = "SELECT * FROM speed_test WHERE id= (SELECT max(id) FROM speed_test)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfNetworkTypeInt = CursorUtil.getColumnIndexOrThrow(_cursor, "connection_type");
      final int _cursorIndexOfNetworkNameSim = CursorUtil.getColumnIndexOrThrow(_cursor, "network_name_sim");
      final int _cursorIndexOfCarrierName = CursorUtil.getColumnIndexOrThrow(_cursor, "network_name");
      final int _cursorIndexOfMinMedianLatency = CursorUtil.getColumnIndexOrThrow(_cursor, "latency");
      final int _cursorIndexOfDownloadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "download_speed");
      final int _cursorIndexOfUploadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_speed");
      final int _cursorIndexOfPublicIp = CursorUtil.getColumnIndexOrThrow(_cursor, "public_ip");
      final int _cursorIndexOfInternalIp = CursorUtil.getColumnIndexOrThrow(_cursor, "internal_ip");
      final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
      final int _cursorIndexOfAppsPerformanceJson = CursorUtil.getColumnIndexOrThrow(_cursor, "app_performance");
      final int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_type");
      final int _cursorIndexOfDownloadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "download_size");
      final int _cursorIndexOfUploadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_size");
      final SpeedTestResult _result;
      // At most one row can match the largest id, so reading only the first row loses nothing.
      if(_cursor.moveToFirst()) {
        _result = new SpeedTestResult();
        _result.resultId = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        _result.timeMillis = _cursor.getLong(_cursorIndexOfTimeMillis);
        _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _result.networkTypeInt = _cursor.getInt(_cursorIndexOfNetworkTypeInt);
        if (_cursor.isNull(_cursorIndexOfNetworkNameSim)) {
          _result.networkNameSim = null;
        } else {
          _result.networkNameSim = _cursor.getString(_cursorIndexOfNetworkNameSim);
        }
        if (_cursor.isNull(_cursorIndexOfCarrierName)) {
          _result.carrierName = null;
        } else {
          _result.carrierName = _cursor.getString(_cursorIndexOfCarrierName);
        }
        _result.minMedianLatency = _cursor.getLong(_cursorIndexOfMinMedianLatency);
        _result.downloadSpeed = _cursor.getLong(_cursorIndexOfDownloadSpeed);
        _result.uploadSpeed = _cursor.getLong(_cursorIndexOfUploadSpeed);
        if (_cursor.isNull(_cursorIndexOfPublicIp)) {
          _result.publicIp = null;
        } else {
          _result.publicIp = _cursor.getString(_cursorIndexOfPublicIp);
        }
        if (_cursor.isNull(_cursorIndexOfInternalIp)) {
          _result.internalIp = null;
        } else {
          _result.internalIp = _cursor.getString(_cursorIndexOfInternalIp);
        }
        if (_cursor.isNull(_cursorIndexOfSsid)) {
          _result.ssid = null;
        } else {
          _result.ssid = _cursor.getString(_cursorIndexOfSsid);
        }
        if (_cursor.isNull(_cursorIndexOfAppsPerformanceJson)) {
          _result.appsPerformanceJson = null;
        } else {
          _result.appsPerformanceJson = _cursor.getString(_cursorIndexOfAppsPerformanceJson);
        }
        _result.networkType = _cursor.getInt(_cursorIndexOfNetworkType);
        _result.downloadSize = _cursor.getLong(_cursorIndexOfDownloadSize);
        _result.uploadSize = _cursor.getLong(_cursorIndexOfUploadSize);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updateAppPerformance(final long id, final String appPerformance) {
    // Follows the same flow as updateName but discards the change count, so an id with no row
    // passes silently.
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateAppPerformanceStatement.acquire();
    // A null value clears app_performance to SQL NULL.
    if (appPerformance == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, appPerformance);
    }
    _stmt.bindLong(2, id);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // hand the shared statement back
      updateAppPerformanceStatement.release(_stmt);
    }
  }

  @Override
  public SpeedTestResult getFastest() {
    // With a single max() and no GROUP BY, SQLite fills the bare columns of * from the row that
    // holds the maximum. The extra aggregate column comes back but is never read. Example: rows
    // with speeds 50+10 and 40+30 give the second row, at 70; ties yield one of the tied rows.
    final String _sql = "SELECT *, max(download_speed + upload_speed) FROM speed_test";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfNetworkTypeInt = CursorUtil.getColumnIndexOrThrow(_cursor, "connection_type");
      final int _cursorIndexOfNetworkNameSim = CursorUtil.getColumnIndexOrThrow(_cursor, "network_name_sim");
      final int _cursorIndexOfCarrierName = CursorUtil.getColumnIndexOrThrow(_cursor, "network_name");
      final int _cursorIndexOfMinMedianLatency = CursorUtil.getColumnIndexOrThrow(_cursor, "latency");
      final int _cursorIndexOfDownloadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "download_speed");
      final int _cursorIndexOfUploadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_speed");
      final int _cursorIndexOfPublicIp = CursorUtil.getColumnIndexOrThrow(_cursor, "public_ip");
      final int _cursorIndexOfInternalIp = CursorUtil.getColumnIndexOrThrow(_cursor, "internal_ip");
      final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
      final int _cursorIndexOfAppsPerformanceJson = CursorUtil.getColumnIndexOrThrow(_cursor, "app_performance");
      final int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_type");
      final int _cursorIndexOfDownloadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "download_size");
      final int _cursorIndexOfUploadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_size");
      final SpeedTestResult _result;
      // An aggregate query without GROUP BY returns one row even on an empty table. In that case
      // moveToFirst succeeds and a SpeedTestResult is built from a row of NULLs, so the else
      // branch does not give null.
      if(_cursor.moveToFirst()) {
        _result = new SpeedTestResult();
        _result.resultId = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        _result.timeMillis = _cursor.getLong(_cursorIndexOfTimeMillis);
        _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _result.networkTypeInt = _cursor.getInt(_cursorIndexOfNetworkTypeInt);
        if (_cursor.isNull(_cursorIndexOfNetworkNameSim)) {
          _result.networkNameSim = null;
        } else {
          _result.networkNameSim = _cursor.getString(_cursorIndexOfNetworkNameSim);
        }
        if (_cursor.isNull(_cursorIndexOfCarrierName)) {
          _result.carrierName = null;
        } else {
          _result.carrierName = _cursor.getString(_cursorIndexOfCarrierName);
        }
        _result.minMedianLatency = _cursor.getLong(_cursorIndexOfMinMedianLatency);
        _result.downloadSpeed = _cursor.getLong(_cursorIndexOfDownloadSpeed);
        _result.uploadSpeed = _cursor.getLong(_cursorIndexOfUploadSpeed);
        if (_cursor.isNull(_cursorIndexOfPublicIp)) {
          _result.publicIp = null;
        } else {
          _result.publicIp = _cursor.getString(_cursorIndexOfPublicIp);
        }
        if (_cursor.isNull(_cursorIndexOfInternalIp)) {
          _result.internalIp = null;
        } else {
          _result.internalIp = _cursor.getString(_cursorIndexOfInternalIp);
        }
        if (_cursor.isNull(_cursorIndexOfSsid)) {
          _result.ssid = null;
        } else {
          _result.ssid = _cursor.getString(_cursorIndexOfSsid);
        }
        if (_cursor.isNull(_cursorIndexOfAppsPerformanceJson)) {
          _result.appsPerformanceJson = null;
        } else {
          _result.appsPerformanceJson = _cursor.getString(_cursorIndexOfAppsPerformanceJson);
        }
        _result.networkType = _cursor.getInt(_cursorIndexOfNetworkType);
        _result.downloadSize = _cursor.getLong(_cursorIndexOfDownloadSize);
        _result.uploadSize = _cursor.getLong(_cursorIndexOfUploadSize);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public SpeedTestResult getSlowest() {
    // With a single min(), SQLite takes the bare columns from the row with the smallest download
    // plus upload sum. Example: rows at 50+10 (60) and 40+30 (70) give the first row.
    final String _sql = "SELECT *, min(download_speed + upload_speed) FROM speed_test";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfNetworkTypeInt = CursorUtil.getColumnIndexOrThrow(_cursor, "connection_type");
      final int _cursorIndexOfNetworkNameSim = CursorUtil.getColumnIndexOrThrow(_cursor, "network_name_sim");
      final int _cursorIndexOfCarrierName = CursorUtil.getColumnIndexOrThrow(_cursor, "network_name");
      final int _cursorIndexOfMinMedianLatency = CursorUtil.getColumnIndexOrThrow(_cursor, "latency");
      final int _cursorIndexOfDownloadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "download_speed");
      final int _cursorIndexOfUploadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_speed");
      final int _cursorIndexOfPublicIp = CursorUtil.getColumnIndexOrThrow(_cursor, "public_ip");
      final int _cursorIndexOfInternalIp = CursorUtil.getColumnIndexOrThrow(_cursor, "internal_ip");
      final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
      final int _cursorIndexOfAppsPerformanceJson = CursorUtil.getColumnIndexOrThrow(_cursor, "app_performance");
      final int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_type");
      final int _cursorIndexOfDownloadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "download_size");
      final int _cursorIndexOfUploadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_size");
      final SpeedTestResult _result;
      // As in getFastest, an empty table still yields one aggregate row, so an object is built
      // from NULL columns rather than null being returned.
      if(_cursor.moveToFirst()) {
        _result = new SpeedTestResult();
        _result.resultId = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        _result.timeMillis = _cursor.getLong(_cursorIndexOfTimeMillis);
        _result.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _result.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _result.networkTypeInt = _cursor.getInt(_cursorIndexOfNetworkTypeInt);
        if (_cursor.isNull(_cursorIndexOfNetworkNameSim)) {
          _result.networkNameSim = null;
        } else {
          _result.networkNameSim = _cursor.getString(_cursorIndexOfNetworkNameSim);
        }
        if (_cursor.isNull(_cursorIndexOfCarrierName)) {
          _result.carrierName = null;
        } else {
          _result.carrierName = _cursor.getString(_cursorIndexOfCarrierName);
        }
        _result.minMedianLatency = _cursor.getLong(_cursorIndexOfMinMedianLatency);
        _result.downloadSpeed = _cursor.getLong(_cursorIndexOfDownloadSpeed);
        _result.uploadSpeed = _cursor.getLong(_cursorIndexOfUploadSpeed);
        if (_cursor.isNull(_cursorIndexOfPublicIp)) {
          _result.publicIp = null;
        } else {
          _result.publicIp = _cursor.getString(_cursorIndexOfPublicIp);
        }
        if (_cursor.isNull(_cursorIndexOfInternalIp)) {
          _result.internalIp = null;
        } else {
          _result.internalIp = _cursor.getString(_cursorIndexOfInternalIp);
        }
        if (_cursor.isNull(_cursorIndexOfSsid)) {
          _result.ssid = null;
        } else {
          _result.ssid = _cursor.getString(_cursorIndexOfSsid);
        }
        if (_cursor.isNull(_cursorIndexOfAppsPerformanceJson)) {
          _result.appsPerformanceJson = null;
        } else {
          _result.appsPerformanceJson = _cursor.getString(_cursorIndexOfAppsPerformanceJson);
        }
        _result.networkType = _cursor.getInt(_cursorIndexOfNetworkType);
        _result.downloadSize = _cursor.getLong(_cursorIndexOfDownloadSize);
        _result.uploadSize = _cursor.getLong(_cursorIndexOfUploadSize);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getCount() {
    // count(*) always returns exactly one row, so the 0L branch below serves only as a fallback.
    final String _sql = "SELECT count(*) FROM speed_test";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long countDistinctLocations() {
    // Multiplying by 50 and casting to integer truncates each coordinate into a cell 0.02 degrees
    // wide. For example, latitudes 52.123 and 52.139 both give 2606, while 52.141 gives 2607.
    // Truncation runs toward zero, so values from -0.02 to 0.02 exclusive share cell 0. GROUP BY
    // 1,2 merges rows in the same cell pair, and the outer count counts the pairs; an empty table
    // gives 0.
    final String _sql = "SELECT count(*) FROM (select cast(latitude * 50 as integer), cast(longitude * 50 as integer) FROM speed_test GROUP BY 1,2)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long countUnknownConnectionType() {
    // Counts rows whose connection_type, the column where networkTypeInt is stored, equals 0.
    final String _sql = "SELECT count(*) FROM speed_test WHERE connection_type=0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getEarliestTime() {
    // An ascending sort on time with LIMIT 1 picks the smallest stored time. 0L is returned when
    // the table is empty.
    final String _sql = "SELECT time FROM speed_test ORDER BY time LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SpeedTestResult> getSince(final long startTimestampInMillis) {
    // time > ? is strict, so a row stamped exactly at startTimestampInMillis is left out. Rows
    // come back with the highest id first.
    final String _sql = "SELECT * FROM speed_test WHERE time > ? ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, startTimestampInMillis);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfNetworkTypeInt = CursorUtil.getColumnIndexOrThrow(_cursor, "connection_type");
      final int _cursorIndexOfNetworkNameSim = CursorUtil.getColumnIndexOrThrow(_cursor, "network_name_sim");
      final int _cursorIndexOfCarrierName = CursorUtil.getColumnIndexOrThrow(_cursor, "network_name");
      final int _cursorIndexOfMinMedianLatency = CursorUtil.getColumnIndexOrThrow(_cursor, "latency");
      final int _cursorIndexOfDownloadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "download_speed");
      final int _cursorIndexOfUploadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_speed");
      final int _cursorIndexOfPublicIp = CursorUtil.getColumnIndexOrThrow(_cursor, "public_ip");
      final int _cursorIndexOfInternalIp = CursorUtil.getColumnIndexOrThrow(_cursor, "internal_ip");
      final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
      final int _cursorIndexOfAppsPerformanceJson = CursorUtil.getColumnIndexOrThrow(_cursor, "app_performance");
      final int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_type");
      final int _cursorIndexOfDownloadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "download_size");
      final int _cursorIndexOfUploadSize = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_size");
      // The list is sized from the cursor's row count. A query with no matches yields an empty
      // list, never null.
      final List<SpeedTestResult> _result = new ArrayList<SpeedTestResult>(_cursor.getCount());
      // Starting before the first row, each call to moveToNext visits the next row until the rows
      // run out.
      while(_cursor.moveToNext()) {
        final SpeedTestResult _item;
        _item = new SpeedTestResult();
        _item.resultId = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        _item.timeMillis = _cursor.getLong(_cursorIndexOfTimeMillis);
        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.networkTypeInt = _cursor.getInt(_cursorIndexOfNetworkTypeInt);
        if (_cursor.isNull(_cursorIndexOfNetworkNameSim)) {
          _item.networkNameSim = null;
        } else {
          _item.networkNameSim = _cursor.getString(_cursorIndexOfNetworkNameSim);
        }
        if (_cursor.isNull(_cursorIndexOfCarrierName)) {
          _item.carrierName = null;
        } else {
          _item.carrierName = _cursor.getString(_cursorIndexOfCarrierName);
        }
        _item.minMedianLatency = _cursor.getLong(_cursorIndexOfMinMedianLatency);
        _item.downloadSpeed = _cursor.getLong(_cursorIndexOfDownloadSpeed);
        _item.uploadSpeed = _cursor.getLong(_cursorIndexOfUploadSpeed);
        if (_cursor.isNull(_cursorIndexOfPublicIp)) {
          _item.publicIp = null;
        } else {
          _item.publicIp = _cursor.getString(_cursorIndexOfPublicIp);
        }
        if (_cursor.isNull(_cursorIndexOfInternalIp)) {
          _item.internalIp = null;
        } else {
          _item.internalIp = _cursor.getString(_cursorIndexOfInternalIp);
        }
        if (_cursor.isNull(_cursorIndexOfSsid)) {
          _item.ssid = null;
        } else {
          _item.ssid = _cursor.getString(_cursorIndexOfSsid);
        }
        if (_cursor.isNull(_cursorIndexOfAppsPerformanceJson)) {
          _item.appsPerformanceJson = null;
        } else {
          _item.appsPerformanceJson = _cursor.getString(_cursorIndexOfAppsPerformanceJson);
        }
        _item.networkType = _cursor.getInt(_cursorIndexOfNetworkType);
        _item.downloadSize = _cursor.getLong(_cursorIndexOfDownloadSize);
        _item.uploadSize = _cursor.getLong(_cursorIndexOfUploadSize);
        // Each row becomes its own new object, and the list keeps the id-descending order of the
        // query.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
