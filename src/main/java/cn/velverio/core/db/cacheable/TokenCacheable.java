/*
 * Holds a token record of which only the niuniu_id and seed columns are stored; token and bytes
 * live only on the in-memory object. The creator declares those two VARCHAR columns with version
 * 1, a null table name and niuniu_id as the unique key, and it delegates row reading to the static
 * fromCursor. fillValues writes the same two fields, so an instance built from a stored row has
 * niuniuId and seed but null token and bytes.
 */
package cn.velverio.core.db.cacheable;

import app.dbcache.DbCacheable;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * TOKEN信息缓存类
 */
@SuppressWarnings("unused")
public final class TokenCacheable extends DbCacheable {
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
                    new ColumnDef(COLUMN_NIUNIU_ID, "VARCHAR"),
                    new ColumnDef(COLUMN_SEED, "VARCHAR"), };
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public TokenCacheable fromCursor(Cursor cursor) {
            return TokenCacheable.fromCursor(cursor);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getUniqueKey() {
            return COLUMN_NIUNIU_ID;
        }
    };

    private static final String COLUMN_NIUNIU_ID = "niuniu_id";
    private static final String COLUMN_SEED = "seed";

    /**
     * Neither token nor bytes is read by fromCursor or written by fillValues, so both are null on
     * any instance built from a cursor.
     */
    private String token;
    private String niuniuId;
    private String seed;
    private byte[] bytes;

    public static synchronized TokenCacheable fromCursor(Cursor cursor) {
        TokenCacheable c = new TokenCacheable();
        // Reads by column name, so the cursor's column order does not matter, but both columns
        // must be present in it.
        c.niuniuId = cursor.getString(cursor.getColumnIndex(COLUMN_NIUNIU_ID));
        c.seed = cursor.getString(cursor.getColumnIndex(COLUMN_SEED));
        return c;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void fillValues(ContentValues values) {
        values.put(COLUMN_NIUNIU_ID, niuniuId);
        values.put(COLUMN_SEED, seed);
    }

    public String getToken() {
        return token;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String getNiuniuId() {
        return niuniuId;
    }

    public String getSeed() {
        return seed;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through getBytes.
     */
    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public void setNiuniuId(String niuniuId) {
        this.niuniuId = niuniuId;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }
}
