/*
 * Defines the contract for rows cached in SQLite. Each cacheable writes its own columns into
 * ContentValues. A creator supplies the table's columns, unique key and schema version, and
 * rebuilds an object from a cursor row.
 */
package app.dbcache;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class DbCacheable
{
    public abstract void fillValues(ContentValues values);


    public static class ColumnDef
    {
        private String name;
        private String type;

        public ColumnDef(String name, String type)
        {
            this.name = name;
            this.type = type;
        }

        public String getName()
        {
            return this.name;
        }

        public String getType()
        {
            return this.type;
        }
    }

    public static abstract interface CacheableCreator
    {
        public abstract DbCacheable.ColumnDef[] getColumns();

        public abstract DbCacheable fromCursor(Cursor cursor);

        public abstract String getTableName();

        /**
         * The returned text is placed inside UNIQUE(...) at the end of the CREATE TABLE statement.
         * A null or empty value adds no constraint.
         */
        public abstract String getUniqueKey();

        public abstract int getVersion();
    }
}
