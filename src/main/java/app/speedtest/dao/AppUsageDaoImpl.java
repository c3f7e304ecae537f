/*
 * Room-style implementation of AppUsageDao over the app_choice table. Writes go through execute,
 * which runs a pooled SharedSQLiteStatement in its own transaction and then hands it back to its
 * holder. The lookup uses a pooled RoomSQLiteQuery that is released in finally. Each method first
 * asserts that it is not inside a suspending transaction.
 */
package app.speedtest.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.speedtest.model.LabelCount;

public final class AppUsageDaoImpl implements AppUsageDao {
  public final RoomDatabase database;

  public final SharedSQLiteStatement insertStatement;

  public final SharedSQLiteStatement deleteAllStatement;

  public AppUsageDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // With OR REPLACE, inserting a row that clashes on a unique key replaces the old row
        // instead of failing.
        return "INSERT OR REPLACE INTO `app_choice` (`name`,`position`) VALUES (?,?)";
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM app_choice";
      }
    };
  }

  @Override
  public LabelCount findByAppName(final String name) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM app_choice WHERE name = ?", 1);
    _statement.bindString(1, name);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // No match gives null; with several matches only the first row is read.
      if (!_cursor.moveToFirst()) {
        return null;
      }
      // Column indexes are looked up by name, so a missing column throws IllegalArgumentException.
      return new LabelCount(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "name")),
          _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "position")));
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteAll() {
    execute(deleteAllStatement.acquire(), deleteAllStatement);
  }

  @Override
  public void insert(final LabelCount choice) {
    final SupportSQLiteStatement _stmt = insertStatement.acquire();
    _stmt.bindString(1, choice.name);
    _stmt.bindLong(2, choice.count);
    execute(_stmt, insertStatement);
  }

  private void execute(SupportSQLiteStatement _stmt, SharedSQLiteStatement holder) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      // endTransaction rolls back unless setTransactionSuccessful ran, so a failing update leaves
      // no change, and the statement is still released for the next acquire.
      database.endTransaction();
      holder.release(_stmt);
    }
  }
}
