package app.dbcache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Inserts rows into one table of an open database.
 */
final class SqlWriter
{
    private final SQLiteDatabase db;
    private final String table;

    SqlWriter(SQLiteDatabase db, String table, DbCacheable.ColumnDef[] columns)
    {
        this.db = db;
        this.table = table;
    }

    /**
     * Returns the new row id, or -1 when the row was not inserted.
     */
    long insert(ContentValues values, int conflictAlgorithm)
    {
        return this.db.insertWithOnConflict(this.table, null, values, conflictAlgorithm);
    }
}
