/*
 * Stores extra data for a token as seven VARCHAR columns keyed by niuniu_id: the id, a token id,
 * and five columns reverse_0 to reverse_4. The creator reports version 1, a null table name, these
 * columns and niuniu_id as the unique key, and it turns rows into objects through the static
 * fromCursor. Only niuniuId and tokenId can be read or set from outside. The five reverse fields
 * are filled only from a cursor and written back by fillValues, so an object that is loaded and
 * then saved keeps them, while a new one writes them as null.
 */
package cn.velverio.core.db.cacheable;

import app.dbcache.DbCacheable;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * TOKEN额外信息缓存类
 */
@SuppressWarnings("unused")
public final class TokenExtraInfoCacheable extends DbCacheable {
    public static final CacheableCreator Cacheable_CREATOR =new CacheableCreator() {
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
            // Each name listed here is also read in fromCursor and put in fillValues, so adding or
            // removing a column means changing all three places.
            return new ColumnDef[]{
                    new ColumnDef(COLUMN_NIUNIU_ID, "VARCHAR"),
                    new ColumnDef(COLUMN_TOKEN_ID, "VARCHAR"),
                    new ColumnDef(COLUMN_REVERSE_0, "VARCHAR"),
                    new ColumnDef(COLUMN_REVERSE_1, "VARCHAR"),
                    new ColumnDef(COLUMN_REVERSE_2, "VARCHAR"),
                    new ColumnDef(COLUMN_REVERSE_3, "VARCHAR"),
                    new ColumnDef(COLUMN_REVERSE_4, "VARCHAR"), };
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public TokenExtraInfoCacheable fromCursor(Cursor cursor) {
            return TokenExtraInfoCacheable.fromCursor(cursor);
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
    private static final String COLUMN_TOKEN_ID = "token_id";
    private static final String COLUMN_REVERSE_0 = "reverse_0";
    private static final String COLUMN_REVERSE_1 = "reverse_1";
    private static final String COLUMN_REVERSE_2 = "reverse_2";
    private static final String COLUMN_REVERSE_3 = "reverse_3";
    private static final String COLUMN_REVERSE_4 = "reverse_4";

    private String niuniuId;
    private String tokenId;
    /**
     * These five fields have no accessors; their only source is fromCursor, so they carry stored
     * values through a load and save unchanged.
     */
    private String reverse0;
    private String reverse1;
    private String reverse2;
    private String reverse3;
    private String reverse4;

    public static TokenExtraInfoCacheable fromCursor(Cursor cursor) {
        TokenExtraInfoCacheable c = new TokenExtraInfoCacheable();
        // All seven columns must be in the cursor's projection, since each lookup is by name and a
        // missing one yields index -1.
        c.niuniuId = cursor.getString(cursor.getColumnIndex(COLUMN_NIUNIU_ID));
        c.tokenId = cursor.getString(cursor.getColumnIndex(COLUMN_TOKEN_ID));
        c.reverse0 = cursor.getString(cursor.getColumnIndex(COLUMN_REVERSE_0));
        c.reverse1 = cursor.getString(cursor.getColumnIndex(COLUMN_REVERSE_1));
        c.reverse2 = cursor.getString(cursor.getColumnIndex(COLUMN_REVERSE_2));
        c.reverse3 = cursor.getString(cursor.getColumnIndex(COLUMN_REVERSE_3));
        c.reverse4 = cursor.getString(cursor.getColumnIndex(COLUMN_REVERSE_4));
        return c;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void fillValues(ContentValues values) {
        // Puts all seven columns, nulls included, so a write from a freshly built object carries
        // null in the reverse columns.
        values.put(COLUMN_NIUNIU_ID, niuniuId);
        values.put(COLUMN_TOKEN_ID, tokenId);
        values.put(COLUMN_REVERSE_0, reverse0);
        values.put(COLUMN_REVERSE_1, reverse1);
        values.put(COLUMN_REVERSE_2, reverse2);
        values.put(COLUMN_REVERSE_3, reverse3);
        values.put(COLUMN_REVERSE_4, reverse4);
    }

    public String getNiuniuId() {
        return niuniuId;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setNiuniuId(String niuniuId) {
        this.niuniuId = niuniuId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }
}
