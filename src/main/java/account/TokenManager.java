package account;

import store.TokenStore;

/**
 * The account's view of the bound tokens.
 */
public final class TokenManager {
    private static final TokenManager instance = new TokenManager();

    private TokenManager() {
    }

    public static TokenManager getInstance() {
        return instance;
    }

    /**
     * True when at least one token is bound.
     */
    public boolean hasToken() {
        return TokenStore.getBindCount() > 0;
    }
}
