/*
 * Delivers HTTP responses to a callback and, when a response is missing or has a code other than
 * 200, resends the request once to the secondary auth host, but only in debug builds and only for
 * URLs containing the primary auth host. sendWithRetry issues the first request asynchronously and
 * routes its result through handleResult. handleResponse takes a result the caller already has,
 * and on retry rebuilds the URI from a Bundle and sends synchronously on the calling thread. A
 * retried response goes straight to the callback without another check, so a request is retried at
 * most once.
 */
package app.util;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import http.HttpHelper;
import http.RequestMsg;
import http.ResponseMsg;

import android.os.Bundle;

import cn.velverio.component.log.FtLog;

import java.net.URI;

import kotlin.jvm.functions.Function0;
import app.core.AppContextHolder;
import kotlin.Unit;

public final class NetRetryHelper {
    public static final NetRetryHelper INSTANCE = new NetRetryHelper();


    private final String replaceTokenHost(String url) {
        // Replaces every case-sensitive occurrence of the primary host with the secondary one,
        // leaving the rest of the URL unchanged.
        return StringsKt.replace(url, "auth.primary.example", "auth.secondary.example", false);
    }

    private static final void onRetryResult(HttpHelper.ResponseCallback callback, String url, RequestMsg msg, ResponseMsg result) {
        // The retry lambda captures msg, url and callback, so a retry reuses the same RequestMsg
        // object.
        INSTANCE.handleResult(result, callback, url, () -> {
            return sendRequest(msg, url, callback);
        });
    }

    private static final Unit sendRequest(RequestMsg msg, String url, HttpHelper.ResponseCallback callback) {
        URI uri = RequestMsg.parseUri(INSTANCE.replaceTokenHost(url));
        // If the rewritten URL does not parse, the method returns and the callback is never
        // invoked.
        if (uri == null) {
            return Unit.INSTANCE;
        }
        // The message is changed in place, so the caller's RequestMsg now targets the secondary
        // host.
        msg.uri = uri;
        // Handing over the caller's callback directly means the retried result skips handleResult.
        HttpHelper.getInstance().requestAsync(msg, callback);
        return Unit.INSTANCE;
    }

    private static final Unit sendRequestWithBundle(RequestMsg msg, String url, Bundle params, HttpHelper.ResponseCallback callback) {
        // Unlike sendRequest, the URI is rebuilt from the rewritten URL together with the Bundle
        // parameters.
        URI uri = RequestMsg.createUri(INSTANCE.replaceTokenHost(url), params);
        if (uri == null) {
            return Unit.INSTANCE;
        }
        msg.uri = uri;
        // requestSync blocks the calling thread, and its result reaches the callback without a
        // code check.
        callback.onResponse(HttpHelper.getInstance().requestSync(msg));
        return Unit.INSTANCE;
    }

    private final boolean isRetryableUrl(String url) {
        // Both conditions must hold: a release build never retries, and neither does a URL lacking
        // the primary host.
        if (AppContextHolder.isDebug() && StringsKt.contains(url, "auth.primary.example", false)) {
            return true;
        }
        return false;
    }

    /**
     * Code 200 reaches the callback here. A null result or any other code triggers a retry if
     * the URL allows it. Otherwise the callback gets that result, possibly null.
     */
    private final void handleResult(ResponseMsg result, HttpHelper.ResponseCallback callback, String url, Function0 retryRequest) {
        if (result == null) {
            FtLog.w("NetRetryHelper", " retry msg: empty result ");
            retryRequest(url, retryRequest, callback, result);
        } else if (result.code == 200) {
            callback.onResponse(result);
        } else {
            FtLog.w("NetRetryHelper", " retry msg: bad req code " + result.code + " ");
            retryRequest(url, retryRequest, callback, result);
        }
    }

    private static final void retryRequest(String url, Function0 retryRequest, HttpHelper.ResponseCallback callback, ResponseMsg result) {
        if (INSTANCE.isRetryableUrl(url)) {
            FtLog.i("NetRetryHelper", "retry " + url);
            // The lambda's Unit return value is discarded; only its side effect of resending
            // matters.
            retryRequest.invoke();
        } else {
            callback.onResponse(result);
        }
    }

    public final void sendWithRetry(String url, RequestMsg msg, HttpHelper.ResponseCallback callback) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(msg, "msg");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // Only this first attempt, sent to the original URL, passes through the retry check.
        HttpHelper.getInstance().requestAsync(msg, (result) -> {
            onRetryResult(callback, url, msg, result);
        });
    }

    /**
     * result is not null-checked like the other parameters, since handleResult treats null as a
     * failed request.
     */
    public final void handleResponse(String url, RequestMsg msg, ResponseMsg result, Bundle params, HttpHelper.ResponseCallback callback) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(msg, "msg");
        Intrinsics.checkNotNullParameter(params, "params");
        Intrinsics.checkNotNullParameter(callback, "callback");
        handleResult(result, callback, url, () -> {
            return sendRequestWithBundle(msg, url, params, callback);
        });
    }

    private NetRetryHelper() {
    }
}
