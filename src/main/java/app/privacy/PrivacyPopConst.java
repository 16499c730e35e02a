package app.privacy;

/**
 * TokenPrefs keys of the privacy pop: the stored pop content and the privacy version it belongs to.
 */
public final class PrivacyPopConst {
    public static final String K_PRIVACY_POP_DATA = "privacy_pop_data";
    public static final String K_CUR_VERSION = "privacy_cur_version";

    private PrivacyPopConst() {
    }
}
