package k.c.a.c.database;

import android.content.ContentValues;

import java.util.List;

import app.sdk.core.domain.database.table.TaskTable;

/**
 * Table-generic access; the TaskTable argument chooses the table and, where typed, the row type
 * that is returned.
 */
public interface DatabaseDao {
    /**
     * Returns the number of rows in the table.
     */
    int count(TaskTable<?> taskTable);

    /**
     * Returns how many rows carry this id, so 0 means absent.
     */
    int countById(TaskTable<?> taskTable, long id);

    /**
     * Returns the number of rows deleted.
     */
    int deleteAll(TaskTable<?> taskTable);

    int deleteById(TaskTable<?> taskTable, long id);

    /**
     * An empty id list should delete nothing.
     */
    int deleteByIds(TaskTable<?> taskTable, List<Long> ids);

    /**
     * Deletes rows whose column value matches any of the given values.
     */
    int deleteWhere(TaskTable<?> taskTable, String column, List<String> values);

    <T> T findById(TaskTable<T> taskTable, long id);

    /**
     * Returns the new row id.
     */
    long insert(TaskTable<?> taskTable, ContentValues contentValues);

    List<String> queryColumn(TaskTable<?> taskTable, String column);

    /**
     * Columns and values pair up by position, so both lists must have the same length.
     */
    List<Long> queryIds(TaskTable<?> taskTable, String idColumn, List<String> columns, List<String> values);

    <T> List<T> queryWhere(TaskTable<T> taskTable, List<String> columns, List<String> values);

    <T> List<T> queryWhereArgs(TaskTable<T> taskTable, String[] projection, List<String> columns, List<String> values);

    /**
     * Returns the count reported by the update, not a row id.
     */
    long updateById(TaskTable<?> taskTable, ContentValues contentValues, long id);
}
