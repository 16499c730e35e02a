/*
 * Hands out DbTable objects from a cache keyed by database key, table name and recreate flag. A
 * new table is built when none is cached or the cached one has been closed. A second map links
 * each table back to its cache key. Every table it builds gets the same listener, and all cache
 * reads and writes happen under the lock on the tables map.
 */
package app.dbcache;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import R.LazySingleton;
import util.Preconditions;

public class DbManager
{
    private final HashMap tables = new HashMap();
    private final HashMap keysByTable = new HashMap();

    private final Context context;
    /**
     * Anonymous instance of an empty interface; there are no callbacks to implement.
     */
    private DbTable.ChangeListener changeListener = new DbTable.ChangeListener() {};

    private static final LazySingleton FACTORY = new LazySingleton()
    {
        protected DbManager newInstance(Context context)
        {
            return new DbManager(context);
        }

        @Override
        protected Object create(Object o)
        {
            return newInstance((Context) o);
        }
    };

    public static DbManager getInstance(Context context)
    {
        return (DbManager) FACTORY.get(context);
    }

    /**
     * Example: key "000001", table "msg" and recreate false give "000001_msg_false". The flag only
     * separates cache entries, because DbTable is not given it.
     */
    private static String makeKey(String dbKey, String tableName, boolean recreate)
    {
        return dbKey + "_" + tableName + "_" + recreate;
    }

    public DbTable getTable(Class creatorCl, String dbKey, String tableName)
    {
        return getOrCreateTable(creatorCl, dbKey, tableName, false);
    }

    public DbTable getOrCreateTable(Class creatorCl, String dbKey, String tableName, boolean recreate)
    {
        if (creatorCl == null) {
            throw new RuntimeException("Invalid DbCacheable class");
        }
        if (TextUtils.isEmpty(tableName)) {
            throw new RuntimeException("Invalid table name: " + tableName);
        }
        // A null database key falls back to the default key, the same one getTableWithDefaultKey
        // passes. An empty string is kept as a key of its own.
        if (dbKey == null) {
            dbKey = "000001";
        }
        synchronized (this.tables)
        {
            String key = makeKey(dbKey, tableName, recreate);
            CachedTable cached = (CachedTable) this.tables.get(key);
            if ((cached == null) || (cached.table.isClosed()))
            {
                // Constructing a DbTable opens the database, checks the schema version and creates
                // the table, all while the lock is held.
                DbTable table = new DbTable(this.context, creatorCl, dbKey, tableName);
                table.setListener(this.changeListener);

                cached = new CachedTable(table, dbKey, recreate);
                this.tables.put(key, cached);
                this.keysByTable.put(table, key);
            }
            return cached.table;
        }
    }

    public DbTable getTableWithDefaultKey(Class creatorCl, String tableName)
    {
        return getTable(creatorCl, "000001", tableName);
    }

    private DbManager(Context context)
    {
        this.context = context.getApplicationContext();
    }


    static final class CachedTable
    {
        public final DbTable table;
        public final String dbKey;
        public final boolean recreate;

        public CachedTable(DbTable table, String dbKey, boolean recreate)
        {
            // A null table is rejected by the precondition check before any field is set.
            Preconditions.check(table != null);

            this.table = table;
            this.dbKey = dbKey;
            this.recreate = recreate;
        }
    }
}
