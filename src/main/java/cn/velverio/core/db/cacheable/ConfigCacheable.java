/*
 * Maps one configuration key and value to a row with two VARCHAR columns, c_key and c_value. The
 * static creator gives the schema to the cache library: version 1, a null table name, the two
 * columns and c_key as the unique key. Its fromCursor hands off to the class's static fromCursor.
 * fillValues copies the two fields out for a write, and fromCursor rebuilds an instance from the
 * current cursor row.
 */
package cn.velverio.core.db.cacheable;

import app.dbcache.DbCacheable;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 配置项缓存类
 */
@SuppressWarnings("unused")
public final class ConfigCacheable extends DbCacheable {
    public static final CacheableCreator Cacheable_CREATOR = new CacheableCreator() {
        /**
         * {@inheritDoc}
         */
        @Override
        public int getVersion() {
            return 1;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getTableName() {
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public ColumnDef[] getColumns() {
            return new ColumnDef[]{
                    new ColumnDef(COLUMN_KEY, "VARCHAR"),
                    new ColumnDef(COLUMN_VALUE, "VARCHAR"),};
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public ConfigCacheable fromCursor(Cursor cursor) {
            return ConfigCacheable.fromCursor(cursor);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getUniqueKey() {
            // Returns the column name c_key, not any row's key value.
            return COLUMN_KEY;
        }
    };

    private static final String COLUMN_KEY = "c_key";
    private static final String COLUMN_VALUE = "c_value";

    private String key;
    private String value;

    public static synchronized ConfigCacheable fromCursor(Cursor cursor) {
        ConfigCacheable c = new ConfigCacheable();
        // The cursor must already sit on a row and contain both columns; getColumnIndex gives -1
        // for a missing column, and getString rejects that index with an exception.
        c.key = cursor.getString(cursor.getColumnIndex(COLUMN_KEY));
        c.value = cursor.getString(cursor.getColumnIndex(COLUMN_VALUE));
        return c;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void fillValues(ContentValues values) {
        values.put(COLUMN_KEY, key);
        values.put(COLUMN_VALUE, value);
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
