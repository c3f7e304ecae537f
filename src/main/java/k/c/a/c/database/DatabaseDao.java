package k.c.a.c.database;

import android.content.ContentValues;

import java.util.List;

import library.sdk.core.common.database.table.BaseTable;

/**
 * Table-generic access; the TaskTable argument chooses the table and, where typed, the row type
 * that is returned.
 */
public interface DatabaseDao {
    /**
     * Returns the number of rows in the table.
     */
    int count(BaseTable<?> taskTable);

    /**
     * Returns how many rows carry this id, so 0 means absent.
     */
    int countById(BaseTable<?> taskTable, long id);

    /**
     * Returns the number of rows deleted.
     */
    int deleteAll(BaseTable<?> taskTable);

    int deleteById(BaseTable<?> taskTable, long id);

    /**
     * An empty id list should delete nothing.
     */
    int deleteByIds(BaseTable<?> taskTable, List<Long> ids);

    /**
     * Deletes rows whose column value matches any of the given values.
     */
    int deleteWhere(BaseTable<?> taskTable, String column, List<String> values);

    <T> List<T> findAll(BaseTable<T> taskTable);

    <T> T findById(BaseTable<T> taskTable, long id);

    /**
     * Returns the new row id.
     */
    long insert(BaseTable<?> taskTable, ContentValues contentValues);

    List<String> queryColumn(BaseTable<?> taskTable, String column);

    /**
     * Columns and values pair up by position, so both lists must have the same length.
     */
    List<Long> queryIds(BaseTable<?> taskTable, String idColumn, List<String> columns, List<String> values);

    <T> List<T> queryWhere(BaseTable<T> taskTable, List<String> columns, List<String> values);

    <T> List<T> queryWhereArgs(BaseTable<T> taskTable, String[] projection, List<String> columns, List<String> values);

    /**
     * Returns the count reported by the update, not a row id.
     */
    long updateById(BaseTable<?> taskTable, ContentValues contentValues, long id);
}
