/*
 * Declares database operations addressed by a BaseTable: counting, deleting, inserting, updating
 * and querying rows. Count and delete methods return int counts, while insert and updateById
 * return longs. Deletion and lookup by id take a single long, deleteByIds takes a list of them,
 * and the filtered queries take a list of column names together with a list of values. Typed
 * methods tie the returned row type to the table's type parameter, so a BaseTable of one row type
 * cannot yield rows of another.
 */
package k.c.a.c.database;

import android.content.ContentValues;

import java.util.List;

import library.sdk.core.common.database.table.BaseTable;

/**
 * Table-generic access; the table argument chooses the table and, where typed, the row type
 * that is returned.
 */
public interface DatabaseDao {
    int count(BaseTable<?> table);

    int countById(BaseTable<?> table, long id);

    int deleteAll(BaseTable<?> table);

    int deleteById(BaseTable<?> table, long id);

    int deleteByIds(BaseTable<?> table, List<Long> ids);

    /**
     * Unlike the query methods, this one filters on one column against a list of values.
     */
    int deleteWhere(BaseTable<?> table, String column, List<String> values);

    <T> List<T> findAll(BaseTable<T> table);

    <T> T findById(BaseTable<T> table, long id);

    long insert(BaseTable<?> table, ContentValues contentValues);

    List<String> queryColumn(BaseTable<?> table, String column);

    List<Long> queryIds(BaseTable<?> table, String idColumn, List<String> columns, List<String> values);

    <T> List<T> queryWhere(BaseTable<T> table, List<String> columns, List<String> values);

    <T> List<T> queryWhereArgs(BaseTable<T> table, String[] projection, List<String> columns, List<String> values);

    long updateById(BaseTable<?> table, ContentValues contentValues, long id);
}
