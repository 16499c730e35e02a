/*
 * Fetches an image's bytes over OkHttp for Glide: loadData runs the request synchronously and
 * hands Glide a stream of the body, cancel aborts the running call, and cleanup closes the stream
 * and body once Glide is done. The call, body and stream sit in fields so that these later calls
 * can reach them.
 */
package cn.velverio.component.media.image.module;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import cn.velverio.component.log.FtLog;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * OkHttpFetcher，自定义数据请求方式;
 */
public final class OkHttpStreamFetcher implements DataFetcher<InputStream> {
    private static final String TAG = "OkHttpStreamFetcher";

    private final OkHttpClient mClient;
    private final GlideUrl mUrl;
    private InputStream mStream;
    private ResponseBody mResponseBody;
    /**
     * Volatile because cancel may run on a different thread from the one blocked in execute.
     */
    private volatile Call mCall;

    public OkHttpStreamFetcher(final OkHttpClient client, final GlideUrl url) {
        mClient = client;
        mUrl = url;
    }

    @Override
    public void cancel() {
        // Null until loadData has created the call, so a cancel that comes earlier does nothing.
        if (null != mCall) {
            mCall.cancel();
        }
    }

    @Override
    public void cleanup() {
        if (mStream != null) {
            try {
                mStream.close();
            } catch (IOException e) {
                FtLog.e(TAG, "cleanup(), mStream close:", e);
            }
        }
        if (mResponseBody != null) {
            mResponseBody.close();
        }
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        // REMOTE tells Glide the data came from the network, which its disk cache strategy uses
        // when deciding what to store.
        return DataSource.REMOTE;
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
        try {
            Request.Builder requestBuilder = new Request.Builder().url(mUrl.toStringUrl());

            // Headers attached to the GlideUrl are copied one by one so they reach the server.
            for (Map.Entry<String, String> headerEntry : mUrl.getHeaders().entrySet()) {
                String key = headerEntry.getKey();
                requestBuilder.addHeader(key, headerEntry.getValue());
            }

            Request request = requestBuilder.build();

            mCall = mClient.newCall(request);
            Response response = mCall.execute();

            // The body is stored before the status check so cleanup can still close it when a code
            // such as 404 is turned into an IOException.
            mResponseBody = response.body();
            if (!response.isSuccessful()) {
                throw new IOException("Request failed with code: " + response.code());
            }

            long contentLength = mResponseBody.contentLength();
            // contentLength is -1 when the server sends none, and then the stream reads without a
            // length check; otherwise it fails if fewer bytes arrive than declared.
            mStream = ContentLengthInputStream.obtain(mResponseBody.byteStream(), contentLength);
            callback.onDataReady(mStream);
        } catch (Exception e) {
            FtLog.e(TAG, "loadData(), exception:" + e.getMessage(), e);
            // Any exception, including one from a cancelled call, reaches Glide through
            // onLoadFailed instead of escaping.
            callback.onLoadFailed(e);
        }
    }
}
