package app.common;

import android.webkit.CookieManager;

import app.core.AppContextHolder;

import app.util2.PlatformUtils;

public final class CookieSync {
    public static final CookieSync instance;

    static {
        instance = new CookieSync();
    }

    private CookieSync() {
        super();
    }

    /**
     * The cookie is set on a leading-dot domain so subdomains receive it too. flush writes it to
     * storage at once instead of waiting for the periodic sync.
     */
    public final void syncCookie() {
        CookieManager cookieManager = CookieManager.getInstance();
        StringBuilder deviceIdCookie = new StringBuilder();
        deviceIdCookie.append("device_id=").append(PlatformUtils.getDeviceId(AppContextHolder.getContext()));
        cookieManager.setCookie(".webapp.example", deviceIdCookie.toString());
        cookieManager.flush();
    }
}
