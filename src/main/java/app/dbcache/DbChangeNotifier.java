/*
 * Looks a table name up in a map of pending entries and hands the stored value to the dispatcher.
 * DbTableBase calls it when a table's schema version changes and again once the new table has been
 * created.
 */
package app.dbcache;

import java.util.HashMap;

import dispatch.Dispatcher;
import R.LazySingleton;

public final class DbChangeNotifier
{
    private HashMap pending;
    private static final LazySingleton FACTORY = new LazySingleton()
    {
        protected DbChangeNotifier newInstance(Void arg)
        {
            return new DbChangeNotifier();
        }

        @Override
        protected Object create(Object o)
        {
            return newInstance((Void) o);
        }
    };

    public static DbChangeNotifier getInstance()
    {
        return (DbChangeNotifier) FACTORY.get(null);
    }

    public void notifyTableChanged(String tableName)
    {
        // A null map or a table name with no entry makes the call a no-op.
        if ((this.pending == null) || (!this.pending.containsKey(tableName))) {
            return;
        }
        Dispatcher.dispatch(this.pending.get(tableName));
    }

    /**
     * The old and new version numbers are not read. The lookup and dispatch are the same as in
     * notifyTableChanged.
     */
    public void notifyRowChanged(String tableName, int oldVer, int newVer)
    {
        if ((this.pending == null) || (!this.pending.containsKey(tableName))) {
            return;
        }
        Dispatcher.dispatch(this.pending.get(tableName));
    }
}
