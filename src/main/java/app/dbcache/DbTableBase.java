/*
 * Binds one SQLite table to a DbCacheable creator and handles its lifecycle and I/O. Construction
 * finds the creator through a public static field and records the table's schema version in shared
 * preferences, dropping the table when that version changes. It then creates the table and a
 * writer for its columns. Subclasses read through query and readRow and write through saveAll and
 * deleteMatching, which call onDataChanged after each attempt. Database errors are logged and
 * passed to DbExceptionHandler instead of propagating, and closing, done from finalize, releases
 * this instance's hold on the shared open helper.
 */
package app.dbcache;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;

import cn.velverio.component.log.FtLog;

import java.util.ArrayList;

import app.dbcache.DbCacheable.CacheableCreator;
import app.dbcache.DbCacheable.ColumnDef;
import util.DbNames;

public abstract class DbTableBase
{
    private final DbOpenHelper dbHelper;
    private final String tableName;
    private final SharedPreferences prefs;
    private final String versionKey;
    private final Context context;
    private CacheableCreator creator;
    private final ArrayList columns = new ArrayList();
    private String uniqueColumns;
    private boolean closed = false;
    private boolean versionChanged = false;
    private boolean tableCreated;
    private final SqlWriter sqlWriter;

    /**
     * Order matters here. The creator must load before checkVersion reads its version, and the
     * table must be created after any drop.
     */
    protected DbTableBase(Context context, Class creatorCl, String dbKey, String tableName)
    {
        this.context = context.getApplicationContext();
        this.dbHelper = DbOpenHelper.getInstance(this.context, DbNames.fromKey(dbKey));
        // hashCode serves as this instance's owner id with the shared helper, and tryClose
        // releases the same id.
        this.dbHelper.acquire(hashCode());
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Example: key "000001" and table "msg" store the version under "000001_msg:ver", so each
        // database key tracks its tables separately.
        this.versionKey = (dbKey + "_" + tableName + ":ver");
        this.tableName = tableName;
        loadCreator(creatorCl);

        this.versionChanged = checkVersion();
        SQLiteDatabase db = openWritable();
        createTable(db);
        this.sqlWriter = new SqlWriter(db, tableName, this.creator.getColumns());
    }

    /**
     * A missing stored version (-1) counts as a change, so the first table built for a key tries
     * to drop any old table with that name. Example: stored 3 and creator 4 drop the table and
     * return true; stored 4 returns false. The new version is saved even when the drop fails, and
     * commit writes it synchronously.
     */
    private boolean checkVersion()
    {
        int newVersion = this.creator.getVersion();
        int oldVersion = this.prefs.getInt(this.versionKey, -1);
        boolean versionChanged = (oldVersion == -1) || (oldVersion != newVersion);
        if (versionChanged)
        {
            SQLiteDatabase db = openWritable();
            if (db != null) {
                try
                {
                    DbChangeNotifier.getInstance().notifyRowChanged(this.tableName, oldVersion, newVersion);
                    dropTable(db);
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        this.prefs.edit().putInt(this.versionKey, newVersion).commit();

        return versionChanged;
    }

    /**
     * Checked once without the lock and again inside it, so only one caller releases the helper.
     */
    private boolean tryClose()
    {
        if (isClosed()) {
            return false;
        }
        synchronized (this)
        {
            if (isClosed()) {
                return false;
            }
            this.dbHelper.release(hashCode());
            this.closed = true;
            return true;
        }
    }


    protected abstract void onDataChanged();

    /**
     * Maps op codes to SQLite conflict algorithms: 0 none, 4 ignore, 5 abort, 6 fail, 7 rollback.
     * Every other op, including 2, uses replace, which overwrites a row that clashes on the unique
     * key.
     */
    private static int toConflictAlgorithm(int op)
    {
        switch (op)
        {
            case 0:
                return SQLiteDatabase.CONFLICT_NONE;
            case 4:
                return SQLiteDatabase.CONFLICT_IGNORE;
            case 5:
                return SQLiteDatabase.CONFLICT_ABORT;
            case 6:
                return SQLiteDatabase.CONFLICT_FAIL;
            case 7:
                return SQLiteDatabase.CONFLICT_ROLLBACK;
        }
        return SQLiteDatabase.CONFLICT_REPLACE;
    }

    private void createTable(SQLiteDatabase db)
    {
        // Guarded by tableCreated, which dropTable clears.
        if (this.tableCreated) {
            return;
        }
        try
        {
            db.execSQL(buildCreateSql());
            this.tableCreated = true;
            // After a version change, listeners for this table are notified only once the new
            // table exists.
            if (this.versionChanged) {
                DbChangeNotifier.getInstance().notifyTableChanged(this.tableName);
            }
        }
        catch (Throwable e)
        {
            // Wrapping the failure in DbWrapException makes the handler treat a failed create as
            // storage damage and delete the database file.
            logError("fail to create table " + this.tableName, new DbWrapException("cannot create table " + this.tableName, e));
        }
    }

    private void dropTable(SQLiteDatabase db)
    {
        db.execSQL(buildDropSql());

        this.tableCreated = false;
    }

    /**
     * Example: columns name TEXT and age INTEGER with unique key "name" give CREATE TABLE IF NOT
     * EXISTS t (_id INTEGER PRIMARY KEY,name TEXT,age INTEGER,UNIQUE(name)). A column with only a
     * type appends just the type, and one with neither is skipped. Names and types are inserted as
     * given, without quoting.
     */
    private String buildCreateSql()
    {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS " + this.tableName + " (");
        sql.append("_id INTEGER PRIMARY KEY");
        for (ColumnDef col : (ArrayList<ColumnDef>) this.columns)
        {
            String colName = col.getName();
            String colType = col.getType();
            if (isEmpty(colName) && isEmpty(colType)) {
                continue;
            }
            sql.append(',');
            if (!isEmpty(colName)) {
                sql.append(colName).append(' ');
            }
            if (!isEmpty(colType)) {
                sql.append(colType);
            }
        }
        if (!TextUtils.isEmpty(this.uniqueColumns))
        {
            sql.append(",UNIQUE(" + this.uniqueColumns + ")");
        }
        sql.append(')');

        return sql.toString();
    }

    private String buildDropSql()
    {
        return "DROP TABLE IF EXISTS " + this.tableName;
    }

    /**
     * The handler's rethrow is swallowed, so callers go on with their default result after a
     * failure. Storage errors still make the handler delete the database.
     */
    private void logError(String msg, Throwable tr)
    {
        FtLog.e("DbOperatior", msg, tr);
        try
        {
            DbExceptionHandler.getInstance(this.context).handleException(tr);
        }
        catch (Throwable t) {}
    }

    /**
     * The class must expose a static field named Cacheable_CREATOR that holds a CacheableCreator.
     * A missing field, a value of the wrong type, an access failure or a null value each raise
     * DbCreatorException. So does a column list that is null or holds only nulls.
     */
    private void loadCreator(Class creatorCl)
    {
        String className = creatorCl.getName();
        CacheableCreator creator;

        try
        {
            creator = (CacheableCreator) creatorCl.getField("Cacheable_CREATOR").get(null);
        }
        catch (IllegalAccessException e)
        {
            FtLog.e("DbOperatior", "Class not found when access: " + className + ", e: " + e);

            throw new DbCreatorException("IllegalAccessException when access: " + className);
        }
        catch (ClassCastException e)
        {
            throw new DbCreatorException("DbCacheable protocol requires a DbCacheable.CacheableCreator object called  CREATOR on class " + className);
        }
        catch (NoSuchFieldException e)
        {
            throw new DbCreatorException("DbCacheable protocol requires a DbCacheable.CacheableCreator object called  Cacheable on class " + className);
        }
        if (creator == null) {
            throw new DbCreatorException("DbCacheable protocol requires a DbCacheable.CacheableCreator object called  CREATOR on class " + className);
        }
        this.creator = creator;


        ColumnDef[] cols = creator.getColumns();
        if (cols != null)
        {
            for (ColumnDef col : cols)
            {
                // Null entries are dropped, so buildCreateSql only sees real definitions.
                if (col != null) {
                    this.columns.add(col);
                }
            }
        }
        if (this.columns.size() == 0) {
            throw new DbCreatorException("DbCacheable protocol requires a valid DbCacheable.Structure from DbCacheable.DBCreator object called  CREATOR on class " + className);
        }
        // May be null or empty, in which case buildCreateSql adds no UNIQUE clause.
        this.uniqueColumns = creator.getUniqueKey();
    }

    private static boolean isEmpty(CharSequence cs)
    {
        return (cs == null) || (cs.length() == 0);
    }

    private void notifyDataChanged()
    {
        onDataChanged();
    }

    protected final int deleteRows(SQLiteDatabase db, String selection, String... selectionArgs)
    {
        return db.delete(this.tableName, selection, selectionArgs);
    }

    /**
     * onDataChanged runs even when the delete fails, so a subclass recounts either way. A failed
     * delete reports 0 rows.
     */
    protected int deleteMatching(String selection, String... selectionArgs)
    {
        if (isClosed()) {
            return 0;
        }
        SQLiteDatabase db = openWritable();
        if (db == null) {
            return 0;
        }
        int rowsDeleted = 0;
        try
        {
            rowsDeleted = deleteRows(db, selection, selectionArgs);
        }
        catch (Throwable e)
        {
            logError("fail to delete data", e);
        }
        notifyDataChanged();
        return rowsDeleted;
    }

    /**
     * Releases this instance's owner id when it is garbage collected. If it was the helper's last
     * owner, the helper may close.
     */
    @Override
    public void finalize()
            throws Throwable
    {
        tryClose();
        super.finalize();
    }

    /**
     * Returns null for a closed or missing cursor, an out-of-range position or a failed move;
     * otherwise the creator reads the current row. Example: with 3 rows, position 3 gives null.
     */
    protected DbCacheable readRow(Cursor cursor, int position)
    {
        if ((cursor == null) || (cursor.isClosed())) {
            return null;
        }
        if ((position < 0) || (position >= cursor.getCount())) {
            return null;
        }
        if (!cursor.moveToPosition(position)) {
            return null;
        }
        return this.creator.fromCursor(cursor);
    }

    protected final SQLiteDatabase openWritable()
    {
        if (isClosed()) {
            return null;
        }
        // Delegates to the shared helper, which may delete and recreate the database file during
        // this call after a version change or an open failure.
        return this.dbHelper.getWritableDatabase();
    }

    protected final String getTableName()
    {
        return this.tableName;
    }

    /**
     * Clears and reuses the caller's ContentValues, so saveAll's loop fills one map for every
     * item.
     */
    protected final long insertRow(SqlWriter writer, DbCacheable item, int op, ContentValues values)
    {
        if (values != null) {
            values.clear();
        } else {
            values = new ContentValues();
        }
        item.fillValues(values);
        return writer.insert(values, toConflictAlgorithm(op));
    }

    public final boolean isClosed()
    {
        return this.closed;
    }

    /**
     * Default preparation for op 2: clears the whole table inside the save transaction. DbTable
     * narrows this to its selection.
     */
    protected void beforeSave(SQLiteDatabase db, int op)
    {
        if (op == 2) {
            deleteRows(db, null);
        }
    }

    /**
     * A null orderBy falls back to the creator's getTableName value.
     * selectionArgs fill the ? placeholders of the selection.
     */
    protected final Cursor queryRaw(SQLiteDatabase db, String selection, String orderBy, String limit, String... selectionArgs)
    {
        String realOrderBy = orderBy == null ? this.creator.getTableName() : orderBy;
        return db.query(this.tableName, null, selection, selectionArgs, null, null, realOrderBy, limit);
    }

    protected Cursor query(String selection, String orderBy, String limit, String... selectionArgs)
    {
        if (isClosed()) {
            return null;
        }
        SQLiteDatabase db = openWritable();
        if (db == null) {
            return null;
        }
        Cursor cursor = null;
        try
        {
            // Errors while querying are logged and handed to the handler, and the method then
            // returns null instead of throwing.
            cursor = queryRaw(db, selection, orderBy, limit, selectionArgs);
        }
        catch (Throwable e)
        {
            logError("fail to obtain cursor for " + selection, e);
        }
        if (cursor == null) {
            return null;
        }
        return new DbCursor(this.context, cursor);
    }

    /**
     * All items are written in one transaction, after beforeSave, so a clear and the new
     * rows commit together. On any throwable the transaction is not marked successful and rolls
     * back, yet the count still includes rows inserted before the failure. Inserts that return -1
     * are not counted.
     */
    protected int saveAll(int op, DbCacheable... items)
    {
        if (isClosed()) {
            return 0;
        }
        if (items == null) {
            return 0;
        }
        SQLiteDatabase db = openWritable();
        if (db == null) {
            return 0;
        }
        int rowsInserted = 0;
        try
        {
            db.beginTransaction();
            beforeSave(db, op);

            ContentValues values = new ContentValues();
            for (DbCacheable item : items)
            {
                if (insertRow(this.sqlWriter, item, op, values) != -1L) {
                    rowsInserted++;
                }
            }
            db.setTransactionSuccessful();
        }
        catch (Throwable e)
        {
            logError("fail to save data", e);
        }
        finally
        {
            try
            {
                db.endTransaction();
            }
            catch (Throwable e)
            {
                logError("fail to end transaction", e);
            }
        }
        // Listeners are told of the change even after a rollback, so a recount reflects whatever
        // was committed.
        notifyDataChanged();
        return rowsInserted;
    }

    /**
     * Raised for creator setup errors. Because it extends AndroidRuntimeException and not
     * DbRuntimeException, it propagates out of the constructor and is not routed through the
     * handler.
     */
    private static class DbCreatorException
            extends AndroidRuntimeException
    {
        public DbCreatorException(String msg)
        {
            super(msg);
        }
    }

    /**
     * Subtype of DbRuntimeException, which DbExceptionHandler treats as a reason to delete the
     * database.
     */
    private static class DbWrapException
            extends DbRuntimeException
    {
        public DbWrapException(String detailMessage, Throwable throwable)
        {
            super(detailMessage, throwable);
        }
    }
}
