/*
 * Decides what to do with a database error. Failures that point to a damaged, unreadable or
 * inconsistent store delete the default database file. Other runtime exceptions are rethrown
 * unchanged, and any other throwable is wrapped in an Error. The handler keeps only the
 * application context and the default database file name.
 */
package app.dbcache;

import android.content.Context;
import android.database.sqlite.SQLiteAccessPermException;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.os.Build;

import cn.velverio.component.log.FtLog;

import R.LazySingleton;
import app.util2.Launcher;
import app.util2.PlatformUtils;
import util.DbNames;

public class DbExceptionHandler
{
    private volatile Context context;
    // The file of the default db key, the one the cache tables use.
    private String dbName = DbNames.fromKey("000001");

    private static final LazySingleton FACTORY = new LazySingleton()
        {
            protected DbExceptionHandler newInstance(Context context)
            {
                return new DbExceptionHandler(context);
            }

            @Override
            protected Object create(Object o)
            {
                return newInstance((Context) o);
            }
        };


    private void deleteDatabase()
    {
        Launcher.deleteDatabase(this.context, this.dbName);
    }

    private DbExceptionHandler(Context context)
    {
        // Storing the application context, not the caller's, keeps a short-lived component such as
        // an Activity from being held by this object.
        this.context = context.getApplicationContext();
    }

    public static DbExceptionHandler getInstance(Context context)
    {
        return (DbExceptionHandler) FACTORY.get(context);
    }

    public void handleException(Throwable e)
    {
        // A null throwable returns at once and is not logged.
        if (e == null) {
            return;
        }
        FtLog.e("DbExceptionHandler", "handle db exception", e);
        // storage-level failures reset the database, everything else is rethrown
        if ((e instanceof SQLiteDiskIOException)
            || (e instanceof SQLiteDatabaseCorruptException)
            || ((PlatformUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB)
            && (e instanceof SQLiteCantOpenDatabaseException))
            || ((PlatformUtils.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) && (e instanceof SQLiteAccessPermException))
            || (e instanceof DbRuntimeException)
            || ((e instanceof SQLiteException) && (e.getMessage().contains("no such table"))))
        {
            deleteDatabase();
            return;
        }
        if ((e instanceof RuntimeException)) {
            throw ((RuntimeException) e);
        }
        // Checked exceptions and Errors are wrapped in DbWrappedError, so the method needs no
        // throws clause. DbOpenHelper.handleError and DbTableBase.logError both swallow whatever
        // is thrown here.
        throw new DbWrappedError(e);
    }

    public static final class DbWrappedError
        extends Error
    {
        public DbWrappedError(Throwable wrapped)
        {
            super(wrapped);
        }
    }
}
