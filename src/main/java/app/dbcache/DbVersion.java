/*
 * Reads the database version from the application's manifest meta-data and caches it for the
 * process. DbOpenHelper passes it to SQLiteOpenHelper, so changing it triggers the upgrade path.
 */
package app.dbcache;

import android.content.Context;
import android.os.Bundle;

public abstract class DbVersion
{
    private static volatile int cachedOsVersion = 0;

    static int getOsVersion(Context context)
    {
        // 0 means not yet read. A missing bundle or key yields 1.
        if (cachedOsVersion != 0) {
            return cachedOsVersion;
        }
        synchronized (DbVersion.class)
        {
            if (cachedOsVersion == 0)
            {
                int ver = getMetaInt(context.getApplicationInfo().metaData, "cn.velverio.common.db.osVersion", 1);
                cachedOsVersion = ver;
                return ver;
            }
            return cachedOsVersion;
        }
    }

    private static int getMetaInt(Bundle metaData, String key, int defaultValue)
    {
        if (metaData == null) {
            return defaultValue;
        }
        return metaData.getInt(key, defaultValue);
    }
}
