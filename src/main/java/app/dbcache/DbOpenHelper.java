/*
 * Wraps SQLiteOpenHelper with one helper per database name, reference counting by owner id, and
 * recovery when the database cannot be opened or changes version. Tables call acquire with their
 * own id when built and release when closed. When the last distinct owner leaves and autoClose is
 * set, the helper closes. onUpgrade and onDowngrade set the recovering flag, and
 * getWritableDatabase then deletes the file and opens a fresh database, so a version change wipes
 * every table in it.
 */
package app.dbcache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public class DbOpenHelper
        extends SQLiteOpenHelper
{
    /**
     * Cache of helpers by database name. It is read and written only inside the static
     * synchronized getInstance.
     */
    private static HashMap instances = new HashMap();
    private final Context context;
    /**
     * Owner ids already counted. A second acquire from the same id does not raise refCount, and
     * release of an unknown id does nothing.
     */
    private final HashSet activeIds = new HashSet();
    private final String name;
    private volatile boolean autoClose = true;
    private volatile boolean recovering = false;

    private int refCount = 0;

    /**
     * Anything the handler throws is dropped, so open failures end in a null database rather than
     * an exception.
     */
    private void handleError(Throwable tr)
    {
        try
        {
            DbExceptionHandler.getInstance(this.context).handleException(tr);
        }
        catch (Throwable t) {}
    }

    public void acquire(int owner)
    {
        synchronized (this.activeIds)
        {
            if (this.activeIds.add(owner))
            {
                this.refCount += 1;
            }
        }
    }

    public void deleteDb()
    {
        this.context.deleteDatabase(this.name);
    }

    public void release(int owner)
    {
        boolean needClose = false;
        synchronized (this.activeIds)
        {
            if (this.activeIds.remove(owner)) {
                // Example: owners 7 and 9 acquire, so refCount is 2. release(7) drops it to 1, and
                // release(9) drops it to 0, which closes the helper when autoClose is set.
                if (--this.refCount == 0) {
                    needClose = true;
                }
            }
        }

        // close runs after the activeIds lock has been released.
        if ((needClose) && (this.autoClose)) {
            close();
        }
    }

    @Override
    protected void finalize()
            throws Throwable
    {
        close();
        super.finalize();
    }

    @Override
    public SQLiteDatabase getWritableDatabase()
    {
        SQLiteDatabase db;
        synchronized (this)
        {
            try
            {
                db = super.getWritableDatabase();
            }
            catch (Throwable e)
            {
                // the database could not be opened: delete the file and try once more
                try
                {
                    deleteDb();
                    try
                    {
                        db = super.getWritableDatabase();
                    }
                    catch (Throwable e2)
                    {
                        handleError(e2);
                        db = null;
                    }
                }
                catch (Throwable e2)
                {
                    if (this.recovering)
                    {
                        deleteDb();
                        try
                        {
                            super.getWritableDatabase();
                        }
                        catch (Throwable e3)
                        {
                            handleError(e3);
                        }
                        this.recovering = false;
                    }
                    throw e2;
                }
                // The reopen may itself have run onUpgrade and set recovering. The flag is cleared
                // here without a second delete.
                if (this.recovering) {
                    this.recovering = false;
                }
                return db;
            }
            // after a version change the database is recreated from scratch
            if (this.recovering)
            {
                if (db != null) {
                    // The open database is closed before its file is deleted. The next open finds
                    // no file and runs onCreate, which adds no tables, so each DbTable creates its
                    // own.
                    db.close();
                }
                deleteDb();
                try
                {
                    db = super.getWritableDatabase();
                }
                catch (Throwable t)
                {
                    handleError(t);
                    db = null;
                }
                this.recovering = false;
            }
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {}

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Downgrades are handled like upgrades. SQLiteOpenHelper's default onDowngrade would throw
        // on a lower version.
        this.recovering = true;
        DbUpgradeRegistry.getInstance().onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        this.recovering = true;
        // Marks the helper so getWritableDatabase discards this database once the open finishes.
        // The registry runs its own transaction on the database being upgraded.
        DbUpgradeRegistry.getInstance().onUpgrade(db, oldVersion, newVersion);
    }

    public static synchronized DbOpenHelper getInstance(Context context, String dbName)
    {
        DbOpenHelper helper = (DbOpenHelper) instances.get(dbName);
        if (helper == null)
        {
            // The version comes from DbVersion's manifest meta-data value. Raising it makes the
            // next open call onUpgrade, which wipes the database.
            helper = new DbOpenHelper(context, dbName, null, DbVersion.getOsVersion(context));
            instances.put(dbName, helper);
        }
        return helper;
    }

    private DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
        this.name = name;
        this.context = context.getApplicationContext();
    }
}
