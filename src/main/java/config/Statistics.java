package config;

/**
 * Server addresses of the app. Every URL is built from one base URL, the app's own token host
 * unless setBaseUrl points it elsewhere (runs and tests use a local server such as
 * http://127.0.0.1:18080). The fields are rebuilt on each setBaseUrl, so they are read, not kept.
 */
public final class Statistics {
    private static final String DEFAULT_BASE_URL = "https://auth.primary.example";

    private static String baseUrl;

    public static String PATH_TOKEN_BIND;
    public static String PATH_TOKEN_CHECK;
    public static String syncTimeUrl;
    public static String FEEDBACK_SUBMIT;
    public static String FEEDBACK_UPLOAD_IMAGE;
    public static String privacySyncTimeUrl;
    public static String privacyPopTextUrl;
    /** User avatar lookup: query uid, answer {"code":0,"data":{"url":...}}. */
    public static String AVATAR_URL;
    /** Sink of the event reports. */
    public static String REPORT_URL;
    /** A bind QR text whose part before '?' starts with this is accepted. */
    public static String PREFIX_TRADE_TOKEN;
    /** A bind QR text that starts with this (the mobile page form) is accepted too. */
    public static String PREFIX_TRADE_TOKEN2;

    static {
        setBaseUrl(DEFAULT_BASE_URL);
    }

    private Statistics() {
    }

    /**
     * @param url scheme, host and port without a trailing slash, e.g. "http://127.0.0.1:18080"
     */
    public static synchronized void setBaseUrl(String url) {
        baseUrl = url;
        PATH_TOKEN_BIND = url + "/token/bind";
        PATH_TOKEN_CHECK = url + "/token/check";
        syncTimeUrl = url + "/token/time";
        FEEDBACK_SUBMIT = url + "/feedback/submit";
        FEEDBACK_UPLOAD_IMAGE = url + "/feedback/upload_image";
        privacySyncTimeUrl = url + "/privacy/version";
        privacyPopTextUrl = url + "/privacy/text";
        AVATAR_URL = url + "/user/avatar";
        REPORT_URL = url + "/report";
        PREFIX_TRADE_TOKEN = url + "/tradetoken";
        PREFIX_TRADE_TOKEN2 = url + "/m/tradetoken";
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Web page of a page code, e.g. "202010712" (declaration).
     */
    public static String getUrl(String pageCode) {
        return baseUrl + "/page/" + pageCode;
    }
}
