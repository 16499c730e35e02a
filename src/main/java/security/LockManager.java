package security;

import store.ConfigStore;
import store.TokenStore;

/**
 * The PIN lock: its on/off flag is kept in ConfigStore beside the wrapped PIN hash.
 */
public final class LockManager {
    private static final String KEY_LOCK_ENABLED = "config_lock_enabled";

    private static final LockManager instance = new LockManager();

    private LockManager() {
    }

    public static LockManager getInstance() {
        return instance;
    }

    public void setLockEnabled(boolean enabled) {
        ConfigStore.setString(KEY_LOCK_ENABLED, String.valueOf(enabled));
    }

    public boolean isLockEnabled() {
        return Boolean.parseBoolean(ConfigStore.getString(KEY_LOCK_ENABLED));
    }

    /**
     * After too many wrong PINs: deletes every token and the PIN with its error count, and turns
     * the lock off.
     */
    public void wipe() {
        TokenStore.clearAll();
        ConfigStore.remove("config_pin_code");
        ConfigStore.remove("config_pin_error_count");
        ConfigStore.remove(KEY_LOCK_ENABLED);
    }
}
