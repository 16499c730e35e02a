package app.util;

import K1.i_2;

import O1.h_2;

import http.HttpHelper;
import http.RequestMsg;
import http.ResponseMsg;

import android.os.Bundle;

import cn.velverio.component.log.FtLog;

import java.net.URI;

import J1.a_2;
import base.AppContextHolder;
import z1.n_2;

public final class NetRetryHelper {
    public static final NetRetryHelper INSTANCE = new NetRetryHelper();


    private final String replaceTokenHost(String url) {
        String fakeHost = "auth.secondary.example";
        return h_2.t(url, "auth.primary.example", fakeHost, false, 4, null);
    }

    private static final void onRetryResult(HttpHelper.ResponseCallback callback, String url, RequestMsg msg, ResponseMsg result) {
        INSTANCE.handleResult(result, callback, url, () -> {
            return sendRequest(msg, url, callback);
        });
    }

    private static final n_2 sendRequest(RequestMsg msg, String url, HttpHelper.ResponseCallback callback) {
        URI createRealUri = RequestMsg.parseUri(INSTANCE.replaceTokenHost(url));
        // If the rewritten URL cannot be parsed, the retry stops and the callback is never called.
        if (createRealUri == null) {
            return n_2.a;
        }
        msg.uri = createRealUri;
        // The retry result goes straight to the callback without passing through handleResult.
        // This means there is at most one retry.
        HttpHelper.getInstance().requestAsync(msg, callback);
        return n_2.a;
    }

    private static final n_2 sendRequestWithBundle(RequestMsg msg, String url, Bundle params, HttpHelper.ResponseCallback callback) {
        URI createRealUri = RequestMsg.createUri(INSTANCE.replaceTokenHost(url), params);
        if (createRealUri == null) {
            return n_2.a;
        }
        msg.uri = createRealUri;
        // Runs synchronously on the calling thread. The response is passed on whatever its code,
        // so there is again only one retry.
        callback.onResponse(HttpHelper.getInstance().requestSync2(msg));
        return n_2.a;
    }

    private final boolean isRetryableUrl(String url) {
        // Retrying is possible only in debug builds.
        if (AppContextHolder.isDebug() && h_2.C(url, "auth.primary.example", false, 2, null)) {
            return true;
        }
        return false;
    }

    /**
     * Only code 200 reaches the callback here. A null result or any other code triggers a retry if
     * the URL allows it. Otherwise the callback gets nothing.
     */
    private final void handleResult(ResponseMsg result, HttpHelper.ResponseCallback callback, String url, a_2 retryRequest) {
        if (result == null) {
            FtLog.w("NetRetryHelper", " retry msg: empty result ");
            retryRequest(url, retryRequest);
        } else if (result.code == 200) {
            callback.onResponse(result);
        } else {
            FtLog.w("NetRetryHelper", " retry msg: bad req code " + result.code + " ");
            retryRequest(url, retryRequest);
        }
    }

    private static final void retryRequest(String url, a_2 retryRequest) {
        if (INSTANCE.isRetryableUrl(url)) {
            FtLog.i("NetRetryHelper", "retry " + url);
            retryRequest.a();
        }
    }

    /**
     * The first attempt is asynchronous, and its result is routed through onRetryResult.
     */
    public final void sendWithRetry(String url, RequestMsg msg, HttpHelper.ResponseCallback callback) {
        i_2.f(url, "url");
        i_2.f(msg, "msg");
        i_2.f(callback, "callback");
        HttpHelper.getInstance().requestAsync(msg, (result) -> {
            onRetryResult(callback, url, msg, result);
        });
    }

    /**
     * The caller supplies the first result, and any retry uses params to build the URI.
     */
    public final void handleResponse(String url, RequestMsg msg, ResponseMsg result, Bundle params, HttpHelper.ResponseCallback callback) {
        i_2.f(url, "url");
        i_2.f(msg, "msg");
        i_2.f(params, "params");
        i_2.f(callback, "callback");
        handleResult(result, callback, url, () -> {
            return sendRequestWithBundle(msg, url, params, callback);
        });
    }

    private NetRetryHelper() {
    }
}
