package util;

/**
 * Names of the SQLite files behind the cache tables.
 */
public abstract class DbNames {
    /**
     * One file per db key, e.g. "000001" gives "velverio_000001.db".
     */
    public static String fromKey(String dbKey) {
        return "velverio_" + dbKey + ".db";
    }
}
