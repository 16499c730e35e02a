package app.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.core.AppContextHolder;
import app.util2.PlatformUtils;

import callback.ImageUrlCallback;

import cn.velverio.component.log.FtLog;

import config.Statistics;

import http.HttpHelper;
import http.RequestMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parameters every request carries (device, app version, system, language), the trader-app
 * session of this process, and small page helpers.
 */
public abstract class CommonParams {
    /** Built on first use and kept for the session; reset drops it. */
    private static Bundle sessionParams;
    /** Whether a trader app is there to take the user on; asked once a session. */
    private static Boolean loggedIn;

    private static synchronized Bundle getSessionParams() {
        if (sessionParams == null) {
            Context context = AppContextHolder.getContext();
            Bundle params = new Bundle();
            params.putString("device_id", PlatformUtils.getDeviceId(context));
            params.putString("client_ver", PlatformUtils.getVersionName(context));
            params.putString("os_ver", String.valueOf(PlatformUtils.getSdkVersion()));
            params.putString("lang", AppContextHolder.getLanguage());
            sessionParams = params;
        }
        return sessionParams;
    }

    /**
     * The common query parameters, in a fresh Bundle the caller may add to.
     */
    public static Bundle getCommonParams() {
        return new Bundle(getSessionParams());
    }

    /**
     * The common parameters as request headers. Values are percent-encoded, so they stay ASCII.
     */
    public static List<Pair<String, String>> getHeaders() {
        Bundle params = getSessionParams();
        List<Pair<String, String>> headers = new ArrayList<>();
        for (String key : params.keySet()) {
            headers.add(new Pair<>(key, Uri.encode(params.getString(key, ""))));
        }
        return headers;
    }

    /**
     * The query of a URL as a map, taken as it is (no decoding); e.g. "x?a=1&b" gives {a=1, b=}.
     */
    public static Map<String, String> parseParams(String url) {
        Map<String, String> map = new HashMap<>();
        int start = url.indexOf('?');
        if (start < 0) {
            return map;
        }
        for (String pair : url.substring(start + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                map.put(pair, "");
            } else {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    /**
     * Ends the session: the common parameters and the login state are taken afresh next time.
     */
    public static synchronized void reset() {
        sessionParams = null;
        loggedIn = null;
    }

    /**
     * True while a trader app, where the user is logged in, can take the token on.
     */
    public static synchronized boolean isLoggedIn(Context context) {
        if (loggedIn == null) {
            loggedIn = CallerPackageManager.isTraderInstalled();
        }
        return loggedIn;
    }

    /**
     * Asks the server for the avatar URL of a user; the callback runs on a request thread, and
     * only when a URL came back.
     */
    public static void fetchImageUrl(String uid, final ImageUrlCallback callback) {
        Bundle params = getCommonParams();
        params.putString("uid", uid);
        RequestMsg requestMsg = new RequestMsg();
        requestMsg.uri = RequestMsg.createUri(Statistics.AVATAR_URL, params);
        HttpHelper.getInstance().requestAsync(requestMsg, response -> {
            if (response.code != 200 || response.body == null) {
                FtLog.w("CommonParams", "fetchImageUrl --> code " + response.code);
                return;
            }
            try {
                JSONObject data = new JSONObject(response.body.toString()).optJSONObject("data");
                String url = data == null ? null : data.optString("url");
                if (!TextUtils.isEmpty(url)) {
                    callback.onImageUrl(url);
                }
            } catch (JSONException e) {
                FtLog.w("CommonParams", "fetchImageUrl --> " + e);
            }
        });
    }

    /**
     * The page style of the window: the status bar drawn by the app, with dark icons when
     * lightStatusBar is set.
     */
    public static void applyWindowStyle(Activity activity, boolean lightStatusBar) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility();
            decorView.setSystemUiVisibility(lightStatusBar ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * The bitmap of a BitmapDrawable, else null.
     */
    public static Bitmap getBitmap(Drawable drawable) {
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }
}
