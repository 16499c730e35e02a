package store;

import app.core.AppContextHolder;
import app.dbcache.DbManager;
import app.dbcache.DbTable;
import cn.velverio.core.db.cacheable.ConfigCacheable;

/**
 * Key/value settings ("config_*" keys) in table "config", one row per key.
 */
public abstract class ConfigStore {
    private static final String BY_KEY = "c_key=?";

    private static DbTable configs() {
        return DbManager.getInstance(AppContextHolder.getContext()).getTableWithDefaultKey(ConfigCacheable.class, "config");
    }

    /**
     * The value of the key, null when it is not set.
     */
    public static String getString(String key) {
        ConfigCacheable config = (ConfigCacheable) configs().findFirst(BY_KEY, null, 0, key);
        return config != null ? config.getValue() : null;
    }

    /**
     * Sets the value of the key, replacing an older one.
     */
    public static void setString(String key, String value) {
        ConfigCacheable config = new ConfigCacheable();
        config.setKey(key);
        config.setValue(value);
        configs().save(config, 1);
    }

    public static void remove(String key) {
        configs().deleteWhere(BY_KEY, key);
    }
}
