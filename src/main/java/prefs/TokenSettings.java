package prefs;

import account.TokenManager;

public abstract class TokenSettings {
    /**
     * A bind is needed while no token is stored.
     */
    public static boolean needBind() {
        return !TokenManager.getInstance().hasToken();
    }
}
