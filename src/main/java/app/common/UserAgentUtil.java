/*
 * Builds this app's user-agent additions, a fixed app-and-version part plus a client-language tag,
 * and appends them to a WebView's existing user agent.
 */
package app.common;

import android.webkit.WebSettings;

import cn.velverio.GlobalApplication;
import cn.velverio.component.log.FtLog;

import app.core.AppContextHolder;

import app.util2.PlatformUtils;

public abstract class UserAgentUtil {
    /**
     * Computed once at class load from the app version name, in the form "
     * AuthToken_Android/<version>"; the leading space separates it from the text before it.
     */
    private static String userAgentSuffix;
    static {
        StringBuffer userAgentSb = new StringBuffer();
        userAgentSb.append(" ").append("AuthToken_Android").append("/").append(PlatformUtils.getVersionName(GlobalApplication.getInstance()));
        userAgentSuffix = userAgentSb.toString();
    }

    public static String buildUserAgent() {
        StringBuffer userAgentSb = new StringBuffer();
        userAgentSb.append(UserAgentUtil.userAgentSuffix).append(" ");
        String language = AppContextHolder.getLanguage();
        // A switch on a String requires language to be non-null. The codes en, tc and ja map to
        // their own tags, and any other value falls back to CliLang/zh-cn. For tc the result is "
        // AuthToken_Android/<version> CliLang/zh-hk ".
        switch(language) {
            case "en": {
                language = "CliLang/en-us";
                break;
            }
            case "tc": {
                language = "CliLang/zh-hk";
                break;
            }
            case "ja": {
                language = "CliLang/ja";
                break;
            }
            default: {
                language = "CliLang/zh-cn";
            }
        }
        userAgentSb.append(language).append(" ");
        return userAgentSb.toString();
    }

    public static void setWebViewUserAgent(WebSettings webSettings) {
        if(webSettings == null) {
            FtLog.w("BrowserUtil", "setWebViewUserAgent --> webSettings == null");
            return;
        }

        StringBuffer userAgentSb = new StringBuffer();
        // The addition is appended to the current string, so each call adds it again after any
        // earlier one.
        userAgentSb.append(webSettings.getUserAgentString()).append(UserAgentUtil.buildUserAgent());
        webSettings.setUserAgentString(userAgentSb.toString());
        FtLog.i("BrowserUtil", "userAgent:" + webSettings.getUserAgentString());
    }
}
