/*
 * Runs while SQLiteOpenHelper upgrades or downgrades a database. Each pending, weakly referenced
 * entry is handed to the dispatcher and removed, newest first, inside one transaction. With no
 * pending list the call does nothing.
 */
package app.dbcache;

import android.database.sqlite.SQLiteDatabase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import dispatch.Dispatcher;
import R.LazySingleton;

public final class DbUpgradeRegistry
{
    private ArrayList pendingRefs;
    private static final LazySingleton FACTORY = new LazySingleton()
    {
        protected DbUpgradeRegistry newInstance(Void arg)
        {
            return new DbUpgradeRegistry();
        }

        @Override
        protected Object create(Object o)
        {
            return newInstance((Void) o);
        }
    };

    public static DbUpgradeRegistry getInstance()
    {
        return (DbUpgradeRegistry) FACTORY.get(null);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        if (this.pendingRefs == null) {
            return;
        }
        try
        {
            db.beginTransaction();
            // Iterating from the end lets remove(i) run without shifting indexes that are still to
            // be visited.
            for (int i = this.pendingRefs.size() - 1; i >= 0; i--)
            {
                // A reference that has been collected passes null to the dispatcher.
                Dispatcher.dispatch(((WeakReference) this.pendingRefs.get(i)).get());

                this.pendingRefs.remove(i);
            }
            // If a dispatch throws, the transaction ends without success and any entries not yet
            // removed stay in the list.
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
    }
}
