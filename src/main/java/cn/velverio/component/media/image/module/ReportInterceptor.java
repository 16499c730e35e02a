/*
 * Times each OkHttp request that passes through it and reports the URL, outcome, duration, size,
 * app version and network type to EventReporter as one JSON string. The version is computed once
 * at construction, while the time and network type are read per request.
 */
package cn.velverio.component.media.image.module;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import android.content.Context;

import util.NetworkUtils;
import app.util2.PlatformUtils;

import cn.velverio.component.log.FtLog;
import cn.velverio.component.reporter.EventReporter;

import timing.StopWatch;

import app.core.AppContextHolder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * 上报图片请求结果的Interceptor;
 */
public final class ReportInterceptor implements Interceptor {
    private static final String REPORT_ID = "11";

    private final String mVersion;

    public ReportInterceptor() {
        Context context = AppContextHolder.getContext();
        // Major times 100 plus minor, so version 3.12 gives 312.
        int version = (PlatformUtils.getMajorVersion(context) * 100 + PlatformUtils.getMinorVersion(context));
        mVersion = String.valueOf(version);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Started before proceed, so the cost covers the network exchange up to the returned
        // response.
        StopWatch clock = new StopWatch();
        Request request = chain.request();
        Response response = chain.proceed(chain.request());

        // Any successful code, for example 204, is reported as 200; the size is the declared
        // content length, -1 when unknown, and 0 on failure.
        report(request.url().toString(), response.isSuccessful() ? 200 : response.code(), clock.elapsedMillis(), response.isSuccessful() ? response.body().contentLength() : 0);
        return response;
    }

    /**
     * 通用数据上报;
     *
     * @param url 被请求的URL;
     * @param result 结果 成功时为200，否则为http状态码;
     * @param costTime 加载文件花费的时间;
     * @param fileSize 文件长度;
     */
    private final void report(final String url, final int result, final long costTime, long fileSize) {
        JSONObject extInfo = new JSONObject();
        try {
            // client_time is in whole seconds since the epoch.
            extInfo.put("client_time", String.valueOf(System.currentTimeMillis() / 1000));
            extInfo.put("report_id", REPORT_ID);
            extInfo.put("client_ver", mVersion);
            extInfo.put("url", url);
            extInfo.put("result", String.valueOf(result));
            extInfo.put("cost", String.valueOf(costTime));
            extInfo.put("file_size", String.valueOf(fileSize));
            extInfo.put("net", NetworkUtils.getNetworkType(AppContextHolder.getContext()));
        } catch (JSONException e) {
            FtLog.e("Downloader", "report(), ", e);
        }

        // Still runs after a JSONException, sending whatever fields were put before it.
        EventReporter.getInstance().report(extInfo.toString());
    }
}
