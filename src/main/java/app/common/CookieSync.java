package app.common;

import android.webkit.CookieManager;

import app.core.AppContextHolder;

import app.util2.PlatformUtils;

import config.Statistics;

public final class CookieSync {
    public static final CookieSync instance;

    static {
        instance = new CookieSync();
    }

    private CookieSync() {
        super();
    }

    /**
     * The cookie is set for the server that the web pages come from. flush writes it to storage at
     * once instead of waiting for the periodic sync.
     */
    public final void syncCookie() {
        CookieManager cookieManager = CookieManager.getInstance();
        StringBuilder deviceIdCookie = new StringBuilder();
        deviceIdCookie.append("device_id=").append(PlatformUtils.getDeviceId(AppContextHolder.getContext()));
        cookieManager.setCookie(Statistics.getBaseUrl(), deviceIdCookie.toString());
        cookieManager.flush();
    }
}
