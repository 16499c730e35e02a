package store;

import java.util.ArrayList;
import java.util.List;

import app.core.AppContextHolder;
import app.dbcache.DbManager;
import app.dbcache.DbTable;
import cn.velverio.core.db.cacheable.TokenCacheable;
import cn.velverio.core.db.cacheable.TokenExtraInfoCacheable;

/**
 * The bound tokens: table "token" holds the seed of each uid, table "token_extra_info" its
 * token id. Both are keyed on niuniu_id, so a uid has at most one row in each.
 */
public abstract class TokenStore {
    private static final String BY_UID = "niuniu_id=?";

    private static DbTable tokens() {
        return DbManager.getInstance(AppContextHolder.getContext()).getTableWithDefaultKey(TokenCacheable.class, "token");
    }

    private static DbTable extras() {
        return DbManager.getInstance(AppContextHolder.getContext()).getTableWithDefaultKey(TokenExtraInfoCacheable.class, "token_extra_info");
    }

    // A query that could not run gives an empty list, never null.
    private static List nonNull(List list) {
        return list != null ? list : new ArrayList();
    }

    public static List<TokenCacheable> getTokens() {
        return nonNull(tokens().findAll());
    }

    public static List<TokenExtraInfoCacheable> getExtraInfos() {
        return nonNull(extras().findAll());
    }

    /**
     * Number of stored seeds of the uid.
     */
    public static int countByUid(String uid) {
        return nonNull(tokens().findAll(BY_UID, null, uid)).size();
    }

    /**
     * The stored seed of the uid, null when it has none.
     */
    public static String getSeedByUid(String uid) {
        TokenCacheable token = (TokenCacheable) tokens().findFirst(BY_UID, null, 0, uid);
        return token != null ? token.getSeed() : null;
    }

    /**
     * Deletes the seed and the token id of the uid.
     */
    public static void removeByUid(String uid) {
        tokens().deleteWhere(BY_UID, uid);
        extras().deleteWhere(BY_UID, uid);
    }

    /**
     * Stores the seed of the uid, replacing an older one. Returns the number of rows saved, so a
     * success is greater than 0.
     */
    public static long addSeed(String niuniuId, String seed) {
        TokenCacheable token = new TokenCacheable();
        token.setNiuniuId(niuniuId);
        token.setSeed(seed);
        return tokens().save(token, 1);
    }

    /**
     * Keeps the token id of the uid. The stored row is read first so its other columns are
     * written back unchanged.
     */
    public static void updateTokenId(String niuniuId, String tokenId) {
        TokenExtraInfoCacheable extra = (TokenExtraInfoCacheable) extras().findFirst(BY_UID, null, 0, niuniuId);
        if (extra == null) {
            extra = new TokenExtraInfoCacheable();
            extra.setNiuniuId(niuniuId);
        }
        extra.setTokenId(tokenId);
        extras().save(extra, 1);
    }

    /**
     * Number of bound tokens.
     */
    public static int getBindCount() {
        return tokens().count();
    }

    /**
     * Deletes every token and token id.
     */
    public static void clearAll() {
        tokens().deleteAll();
        extras().deleteAll();
    }
}
