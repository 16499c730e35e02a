/*
 * Presents one cached table as a filterable view. Queries and deletes combine the caller's
 * selection with the view's own selection. The row count is cached until a write triggers
 * onDataChanged, which counts again. Reads, writes and the cached count share one lock object, and
 * each cursor is closed once its rows have become DbCacheable objects through the creator. A
 * thread-local StringBuilder is reused to build WHERE and LIMIT strings.
 */
package app.dbcache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.util2.SqlCountUtils;

public class DbTable
		extends DbTableBase
{
	private volatile String selection;
	private volatile String orderBy;
	private ChangeListener listener;
	private final HashSet observers = new HashSet();
	private volatile int offset = 0;
	private volatile int limit = -1;
	private volatile Integer cachedCount;
	private final Object lock = new Object();
	private final Object writeLock = new Object();
	private static final ThreadLocal BUILDER_CACHE = new ThreadLocal()
	{
		@Override
		protected StringBuilder initialValue()
		{
			return new StringBuilder(16);
		}
	};

	protected DbTable(Context ctx, Class klass, String dbKey, String tableName)
	{
		super(ctx, klass, dbKey, tableName);
	}

	/**
	 * Example: "a=1" and "b=2" give "(a=1) and (b=2)". The parentheses keep an OR inside either
	 * side from binding across the and. A null or empty side returns the other side unchanged.
	 */
	private static String combineSelection(String selection1, String selection2)
	{
		if (isBlank(selection1)) {
			return selection2;
		}
		if (isBlank(selection2)) {
			return selection1;
		}
		StringBuilder sb = obtainBuilder();

		return sb.append('(').append(selection1).append(')').append(" and ").append('(').append(selection2).append(')').toString();
	}

	/**
	 * Builds SQLite's "offset,count" form. Offset 20 with limit 10 gives "20,10". Offset 20 with
	 * no limit gives "20,-1", where -1 means no upper bound. Limit 5 alone gives "5". With
	 * neither, the result is null and no LIMIT is added.
	 */
	private String buildLimitClause(int offset, int limit)
	{
		if ((limit <= 0) && (offset <= 0)) {
			return null;
		}
		StringBuilder sb = obtainBuilder();
		if (offset > 0)
		{
			sb.append(offset);
			sb.append(',');
		}
		sb.append(limit > 0 ? limit : -1);
		return sb.toString();
	}

	/**
	 * The count is recomputed under the lock, and observers are notified only after the lock is
	 * released.
	 */
	private void refreshCount()
	{
		synchronized (this.lock)
		{
			int count = queryCount(this.selection, this.offset, this.limit);
			this.cachedCount = count;
		}
		notifyDataChanged();
	}

	private static boolean isBlank(String text)
	{
		return (text == null) || (text.length() == 0);
	}

	/**
	 * The builder belongs to the thread and is reset on each call. Its toString must be taken
	 * before the next obtainBuilder call on the same thread.
	 */
	private static StringBuilder obtainBuilder()
	{
		StringBuilder sb = (StringBuilder) BUILDER_CACHE.get();
		sb.setLength(0);
		return sb;
	}

	/**
	 * Returns 0 when the table is closed or no database could be opened.
	 */
	private int queryCount(String selection, int offset, int limit)
	{
		SQLiteDatabase db = openWritable();
		if (db == null) {
			return 0;
		}
		String limitClause = buildLimitClause(offset, limit);

		return (int) SqlCountUtils.queryCount(db, getTableName(), selection, limitClause);
	}

	private Cursor queryCursor(String selection, String orderBy, int offset, int limit, String... selectionArgs)
	{
		String limitClause = buildLimitClause(offset, limit);

		return query(selection, orderBy, limitClause, selectionArgs);
	}

	private void notifyDataChanged()
	{
		Observer[] observers = getObservers();
		if (observers != null) {
			// observers declare no callback, so nothing is invoked on them
			for (Observer observer : observers) {}
		}
	}

	private static void closeQuietly(Cursor cursor)
	{
		if ((cursor == null) || (cursor.isClosed())) {
			return;
		}
		try
		{
			cursor.close();
		}
		catch (Throwable t) {}
	}

	private Observer[] getObservers()
	{
		// The emptiness check runs without the lock. The array copied under the lock lets callers
		// iterate while the set changes.
		if (this.observers.isEmpty()) {
			return null;
		}
		synchronized (this.observers)
		{
			return (Observer[]) this.observers.toArray(new Observer[0]);
		}
	}

	public int deleteWhere(String selection, String... selectionArgs)
	{
		synchronized (this.lock)
		{
			// The view's selection is always ANDed in, so a caller can only narrow the rows the
			// view covers.
			return deleteMatching(combineSelection(selection, this.selection), selectionArgs);
		}
	}

	/**
	 * Double-checked read: the volatile cachedCount is returned without locking once it is set;
	 * otherwise it is computed under the lock. After a save, onDataChanged refreshes it, so later
	 * calls skip the query.
	 */
	public int count()
	{

		Integer count = this.cachedCount;
		if (count != null) {
			return count.intValue();
		}

		synchronized (this.lock)
		{
			if (this.cachedCount == null)
			{
				int myCount = queryCount(this.selection, this.offset, this.limit);
				this.cachedCount = myCount;
				return myCount;
			}
			return this.cachedCount;
		}
	}

	public DbCacheable findFirst(String selection, String orderBy, int position, String... selectionArgs)
	{
		return findFirstWithOffset(selection, orderBy, 0, -1, position, selectionArgs);
	}

	/**
	 * position counts from the first row of the limited result. A failed query or an out-of-range
	 * position yields null.
	 */
	public DbCacheable findFirstWithOffset(String selection, String orderBy, int offset, int limit, int position, String... selectionArgs)
	{
		synchronized (this.lock)
		{
			Cursor cursor = queryCursor(selection, orderBy, offset, limit, selectionArgs);
			try
			{
				return readRow(cursor, position);
			}
			finally
			{
				closeQuietly(cursor);
			}
		}
	}

	public List findAll()
	{
		return findAllWithLimit(this.selection, this.orderBy, this.offset, this.limit);
	}

	public List findAll(String selection, String orderBy, String... selectionArgs)
	{
		return findAllWithLimit(selection, orderBy, 0, -1, selectionArgs);
	}

	/**
	 * Rows the creator returns as null are skipped, so the list can be shorter than the cursor. A
	 * closed table or a failed query returns null, not an empty list.
	 */
	public List findAllWithLimit(String selection, String orderBy, int offset, int limit, String... selectionArgs)
	{
		synchronized (this.lock)
		{
			Cursor cursor = queryCursor(selection, orderBy, offset, limit, selectionArgs);
			if (cursor == null) {
				return null;
			}
			try
			{
				int count = cursor.getCount();
				List result = new ArrayList(count);
				for (int i = 0; i < count; i++)
				{
					DbCacheable v = readRow(cursor, i);
					if (v != null) {
						result.add(v);
					}
				}
				return result;
			}
			finally
			{
				closeQuietly(cursor);
			}
		}
	}

	/**
	 * Holding this table's lock keeps counts and queries from interleaving with the write. saveAll
	 * then calls onDataChanged, which re-enters the same lock.
	 */
	public int save(DbCacheable item, int op)
	{
		synchronized (this.lock)
		{
			return saveAll(op, new DbCacheable[]{item});
		}
	}

	void setListener(ChangeListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected void onDataChanged()
	{
		refreshCount();
	}

	/**
	 * saveAll passes its op here. For 2, only rows matching this view's selection are
	 * deleted before inserting, not the whole table.
	 */
	@Override
	protected void beforeSave(SQLiteDatabase db, int op)
	{
		if (op != 2) {
			super.beforeSave(db, op);
			return;
		}
		deleteRows(db, this.selection);
	}

	public void deleteAll()
	{
		synchronized (this.lock)
		{
			// Only rows in this view's selection are removed; a null selection deletes every row.
			deleteMatching(this.selection);
		}
	}

	/**
	 * Empty marker interface. DbManager passes an anonymous instance of it to each table it
	 * builds.
	 */
	public static abstract interface ChangeListener
	{
	}

	public static abstract interface Observer
	{
	}
}
