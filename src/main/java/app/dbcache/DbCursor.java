package app.dbcache;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * A query result of the cache layer, read and closed like the cursor it wraps.
 */
final class DbCursor
        extends CursorWrapper
{
    DbCursor(Context context, Cursor cursor)
    {
        super(cursor);
    }
}
