/*
 * Counts a table's rows with a count(*) query. Table, selection and limit are inserted into the
 * SQL text as given, and any ? placeholders in selection are bound from args.
 */
package app.util2;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public abstract class SqlCountUtils {
    public static long queryCount(SQLiteDatabase db, String table, String selection, String limit) {
        return queryCountWithArgs(db, table, selection, limit, null);
    }

    public static long queryCountWithArgs(SQLiteDatabase db, String table, String selection, String limit, String[] args) {
        String sql = "select count(*) from " + table;
        if (!TextUtils.isEmpty(selection)) {
            sql += " where " + selection;
        }
        if (!TextUtils.isEmpty(limit)) {
            sql += " limit " + limit;
        }
        // longForQuery returns the first column of the first row as a long.
        return DatabaseUtils.longForQuery(db, sql, args);
    }
}
