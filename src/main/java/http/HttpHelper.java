/*
 * Sends HTTP requests through OkHttp and reports how each one went. requestAsync hands a
 * RequestMsg to a pool job that calls requestSync. requestSync builds a Request through
 * buildRequest, which takes the URL from getRequestUrl, the headers, and a multipart, JSON or form
 * body from buildBody, then picks a client and executes the request. When the call throws or
 * returns a non-2xx status and the RequestMsg names a host, requestByIp rebuilds the request
 * against each address from the shared loginIpList and stops at the first one that answers.
 * reportWebResult then logs and sends a JSON event with the host, status, elapsed time and whether
 * the IP path was used.
 */
package http;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import R.LazySingleton;

import cn.velverio.component.log.FtLog;
import cn.velverio.component.reporter.EventReporter;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import thread.JobPool;
import thread.ThreadPool;

import timing.StopWatch;

import app.util2.HttpClientFactory;
import util.NetworkUtils;
import app.util2.PlatformUtils;

/**
 * Sends HTTP requests, may retry them through the login IP list of the request host,
 * and reports the outcome of each request.
 */
public final class HttpHelper {
    /**
     * Default client; requestSync and requestByIp replace it for a single request when the
     * RequestMsg has a non-zero clientId.
     */
    private OkHttpClient client;
    private Context context;
    /**
     * Shared address list; every read in requestByIp and getIpList holds its monitor, and while it
     * is empty requestByIp returns null without sending anything.
     */
    private List loginIpList;
    /**
     * Jobs from requestAsync run here, so the callback is invoked from this pool rather than from
     * the caller's thread.
     */
    private ThreadPool requestLimiter;
    /**
     * When true, requestSync ignores clientId and uses the default client; requestByIp does not
     * check this flag.
     */
    private boolean forceDefaultClient = false;
    /**
     * Sent as the uid field of every report.
     */
    private String uid = "0";
    /**
     * Set by init as major*100+minor; until init runs it is null in reports.
     */
    private String clientVersion = null;
    /**
     * Media type given to every uploaded file in buildFileBody, whatever the file holds.
     */
    public static final MediaType markdownType = MediaType.parse("text/x-markdown; charset=utf-8");
    /**
     * Media type of a non-empty jsonBody.
     */
    public static final MediaType jsonType = MediaType.parse("application/json; charset=utf-8");
    /**
     * getInstance passes null, and create ignores its argument.
     */
    private static final LazySingleton<HttpHelper, Void> instanceFactory = new LazySingleton<HttpHelper, Void>() {
        @Override
        protected HttpHelper create(Void argument) {
            return new HttpHelper();
        }
    };

    /**
     * Receives the result of requestAsync; the message passed is never null, but its code stays 0
     * and its body null when no response arrived.
     */
    public interface ResponseCallback {
        void onResponse(ResponseMsg response);
    }

    private HttpHelper() {
        this.loginIpList = new ArrayList();
        this.requestLimiter = new ThreadPool("http_request", 2);
        this.client = HttpClientFactory.getDefaultClient();
    }

    /**
     * Returns the shared instance; call init on it before the first request so that reports carry
     * a context and a client version.
     */
    public static HttpHelper getInstance() {
        return instanceFactory.get(null);
    }

    /**
     * Keeps the application context instead of the one passed in, so a short-lived context is not
     * retained. Example: major 3 and minor 12 give 3*100+12, stored as "312".
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        this.clientVersion = String.valueOf((PlatformUtils.getMajorVersion(this.context) * 100) + PlatformUtils.getMinorVersion(this.context));
    }

    /**
     * A null result from requestSync is replaced by an empty ResponseMsg holding only the request,
     * so the callback still learns which request finished. With a null callback the request is
     * still sent and reported. An IllegalArgumentException from buildRequest escapes the job
     * before the callback is reached.
     */
    public void requestAsync(final RequestMsg reqMsg, final ResponseCallback responseCallback) {
        this.requestLimiter.submit(new JobPool.Job() {
            @Override
            public Object run(JobPool.JobContext jobContext) {
                ResponseMsg responseMsg = HttpHelper.this.requestSync(reqMsg);
                if (responseCallback != null) {
                    if (responseMsg == null) {
                        responseMsg = new ResponseMsg();
                        responseMsg.request = reqMsg;
                    }
                    responseCallback.onResponse(responseMsg);
                }
                return null;
            }
        });
    }

    /**
     * Blocks the calling thread for the whole exchange, including any IP retries. Returns the IP
     * retry's response when that path ran and got one, otherwise the direct response, which is
     * null when the direct call threw.
     */
    public ResponseMsg requestSync(RequestMsg reqMsg) {
        StopWatch stopwatch = new StopWatch();
        Request request = buildRequest(reqMsg);
        OkHttpClient httpClient = this.client;
        long clientId = reqMsg.clientId;
        // A clientId of 0 means the default client.
        if (0L != clientId && !forceDefaultClient) {
            httpClient = HttpClientFactory.getClient(clientId);
        }
        boolean needIpRetry = true;
        ResponseMsg responseMsg = null;
        Response response;
        boolean failed;
        int resultCode;
        try {
            // execute returns once the headers arrive; the body is read later in buildResponseMsg.
            response = httpClient.newCall(request).execute();
            failed = false;
            resultCode = response.code();
        } catch (IOException e) {
            FtLog.e("HttpHelper", "requestSync(),", e);
            response = null;
            failed = true;
            // reportWebResult sends this value as the result only when no ResponseMsg exists to
            // supply a status.
            resultCode = -4;
        }
        if (response != null) {
            responseMsg = buildResponseMsg(reqMsg, response);
            // needIpRetry stays true unless a response arrived and response.isSuccessful() holds.
            if (response.isSuccessful()) {
                needIpRetry = failed;
            }
        }
        // Without a usable response, retry through the IP addresses of the host
        if (needIpRetry && !TextUtils.isEmpty(reqMsg.host)) {
            ResponseMsg ipResponseMsg = requestByIp(reqMsg);
            // Example: a 503 from the direct call with host set triggers the IP path. If every
            // address throws, ipResponseMsg is null, so the report carries code 503 with use_ip 1
            // and the 503 ResponseMsg is returned.
            reportWebResult(reqMsg.uri.getHost(), ipResponseMsg, stopwatch, true, resultCode);
            return ipResponseMsg != null ? ipResponseMsg : responseMsg;
        }
        // Reached on a 2xx response or when no host is set; the report carries use_ip 0.
        reportWebResult(reqMsg.uri.getHost(), responseMsg, stopwatch, false, resultCode);
        return responseMsg;
    }

    /**
     * Reads the whole body into a String; OkHttp's string() also closes the body. If reading
     * fails, the message keeps the status and its body stays null.
     */
    private static ResponseMsg buildResponseMsg(RequestMsg request, Response response) {
        ResponseMsg responseMsg = new ResponseMsg();
        responseMsg.request = request;
        responseMsg.code = response.code();
        try {
            responseMsg.body = response.body().string();
        } catch (IOException e) {
            FtLog.e("HttpHelper", "getResponseMsg(), " + e);
        }
        return responseMsg;
    }

    /**
     * Returns null when the host is empty or the list is empty; requestByIp treats null as having
     * no addresses.
     */
    private List getIpList(String host) {
        if (!TextUtils.isEmpty(host)) {
            synchronized (this.loginIpList) {
                if (!this.loginIpList.isEmpty()) {
                    Iterator it = this.loginIpList.iterator();
                    if (it.hasNext()) {
                        // a non-empty list always fails here
                        it.next();
                        throw null;
                    }
                }
            }
        }
        FtLog.i("HttpHelper", "getLoginIPList: " + host + ",  size = 0");
        return null;
    }

    /**
     * A null or empty JSON string yields null, so buildBody falls through to the form parameters.
     */
    private static RequestBody createJsonBody(String json) {
        if (!TextUtils.isEmpty(json)) {
            return RequestBody.create(jsonType, json);
        }
        return null;
    }

    /**
     * A request without a body stays a GET, and any body makes it a POST.
     */
    private static Request buildRequest(RequestMsg reqMsg) {
        Request.Builder builder = new Request.Builder();
        builder.url(getRequestUrl(reqMsg));
        Headers headers = buildHeaders(reqMsg.headers);
        if (headers != null) {
            // headers() replaces every header the builder held, so only the RequestMsg pairs are
            // sent.
            builder.headers(headers);
        }
        RequestBody body = buildBody(reqMsg);
        if (body != null) {
            builder.post(body);
        }
        return builder.build();
    }

    /**
     * Each entry must be a Pair of two Strings, or the casts throw ClassCastException. add
     * appends, so a name given twice is sent twice. A null or empty list gives null, and no custom
     * headers are set.
     */
    private static Headers buildHeaders(List list) {
        if (list != null && !list.isEmpty()) {
            Headers.Builder builder = new Headers.Builder();
            for (Pair pair : (List<Pair>) list) {
                if (TextUtils.equals((CharSequence) pair.first, "Content-Type")) {
                    builder.add((String) pair.first, (String) pair.second);
                    continue;
                }
                builder.add((String) pair.first, (String) pair.second);
            }
            return builder.build();
        }
        return null;
    }

    // A file upload becomes a multipart form; otherwise the JSON body, else the form parameters
    private static RequestBody buildBody(RequestMsg reqMsg) {
        // A path that is empty or names no existing file yields null, and the body is then built
        // as if no file had been given.
        RequestBody fileBody = buildFileBody(reqMsg.filePath);
        if (fileBody != null) {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            BaseBundle params = reqMsg.params;
            if (params != null && !params.isEmpty()) {
                for (String key : params.keySet()) {
                    // getString with a default turns a missing or non-String value into an empty
                    // field.
                    builder.addFormDataPart(key, params.getString(key, ""));
                }
            }
            // The file part comes after all params and carries the file's base name, for example
            // "/data/x/notes.md" is sent as "notes.md" under fileFieldName.
            builder.addFormDataPart(reqMsg.fileFieldName, new File(reqMsg.filePath).getName(), fileBody);
            return builder.build();
        }
        RequestBody jsonBody = createJsonBody(reqMsg.jsonBody);
        // JSON takes priority over params when both are set; with neither, null leaves the request
        // a GET.
        return jsonBody == null ? buildFormBody(reqMsg.params) : jsonBody;
    }

    private static RequestBody buildFormBody(Bundle bundle) {
        if (bundle != null && !bundle.isEmpty()) {
            FormBody.Builder builder = new FormBody.Builder();
            for (String key : bundle.keySet()) {
                builder.add(key, bundle.getString(key, ""));
            }
            return builder.build();
        }
        return null;
    }

    private static RequestBody buildFileBody(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        // The file is read when OkHttp writes the body, not here.
        return RequestBody.create(markdownType, file);
    }

    /**
     * The status comes from the ResponseMsg when there is one, otherwise from the code passed in.
     * Dots in the host become underscores, so "api.example.com" is reported as "api_example_com".
     * The cost is read from the StopWatch started at the top of requestSync, after any IP retry
     * has finished.
     */
    private void reportWebResult(String host, ResponseMsg responseMsg, StopWatch stopwatch, boolean useIp, int code) {
        // An empty host or a null stopwatch only logs an error, and nothing is reported.
        if (!TextUtils.isEmpty(host) && stopwatch != null) {
            String domain = host.replace('.', '_');
            if (responseMsg != null) {
                code = responseMsg.code;
            }
            long cost = stopwatch.elapsedMillis();
            FtLog.d("HttpHelper",
                    String.format("reportWebApiResult: %s [%d, %d, %b]", domain, code, cost, useIp));
            HashMap map = new HashMap<>();
            map.put("code", String.valueOf(code));
            map.put("use_ip", String.valueOf(useIp ? 1 : 0));
            if (code == 200) {
                map.put("__ct__", String.valueOf(cost));
            }
            JSONObject object = new JSONObject();
            try {
                // Seconds since the epoch.
                object.put("client_time", String.valueOf(System.currentTimeMillis() / 1000L));
                object.put("report_id", "1");
                object.put("client_ver", clientVersion);
                object.put("uid", uid);
                object.put("domain", domain);
                object.put("result", String.valueOf(code));
                object.put("biz_result", String.valueOf(0));
                object.put("use_ip", String.valueOf(useIp ? 1 : 0));
                object.put("cost", String.valueOf(cost));
                object.put("net", NetworkUtils.getNetworkType(context));
            } catch (JSONException e) {
                FtLog.e("HttpHelper", "reportWebApiResult", e);
            }
            // After a JSONException the fields put before the failure are kept, and the event is
            // still sent.
            EventReporter.getInstance().report(object.toString());
            return;
        }
        FtLog.e("HttpHelper", "reportWebRequestResult: param is invalid!");
    }

    /**
     * Holds the list's monitor for the whole retry, so concurrent IP retries run one after
     * another. For each address it swaps the host text in the URL for the address, keeps the host
     * name in the Host header and executes the request. The first call that returns any response,
     * whatever its status, ends the loop. Returns null when the list is empty, no addresses are
     * found or every call throws.
     */
    private ResponseMsg requestByIp(RequestMsg reqMsg) {
        synchronized (this.loginIpList) {
            boolean empty = this.loginIpList.isEmpty();
            ResponseMsg responseMsg = null;
            if (!empty) {
                Request request = buildRequest(reqMsg);
                List ipList = getIpList(reqMsg.host);
                if (ipList != null && !ipList.isEmpty()) {
                    String url = request.url().toString();
                    for (String ip : (List<String>) ipList) {
                        Request.Builder builder = request.newBuilder();
                        builder.url(url.replace(reqMsg.host, ip));
                        // The Host header carries a name even though the URL now holds an address;
                        // this one host is sent under a different name.
                        if (TextUtils.equals(reqMsg.host, "direct-login.example")) {
                            builder.header("Host", "login.example");
                        } else {
                            builder.header("Host", reqMsg.host);
                        }
                        // request is reassigned, so the next pass starts from this address's
                        // request, but its URL is always rebuilt from the saved url string.
                        request = builder.build();
                        OkHttpClient httpClient = client;
                        long clientId = reqMsg.clientId;
                        if (0L != clientId) {
                            httpClient = HttpClientFactory.getClient(clientId);
                        }
                        // An https request always uses the HTTPS client, which overrides any
                        // clientId.
                        if (request.isHttps()) {
                            httpClient = HttpClientFactory.getHttpsClient();
                        }
                        Response response;
                        try {
                            response = httpClient.newCall(request).execute();
                        } catch (IOException e) {
                            FtLog.e("HttpHelper", "requestByIP(),", e);
                            response = null;
                        }
                        if (response != null) {
                            responseMsg = buildResponseMsg(reqMsg, response);
                            break;
                        }
                    }
                    return responseMsg;
                }
                FtLog.e("HttpHelper", "requestByIP(), the ip list is empty");
                return null;
            }
            FtLog.e("HttpHelper", "requestByIP: IP list is empty- " + reqMsg.host);
        }
        return null;
    }

    /**
     * Throws IllegalArgumentException for a null RequestMsg, a null URI or an empty URL string,
     * and requestSync does not catch it.
     */
    private static String getRequestUrl(RequestMsg reqMsg) {
        if (reqMsg == null) {
            throw new IllegalArgumentException("reqMsg is null");
        }
        URI uri = reqMsg.uri;
        if (uri == null) {
            throw new IllegalArgumentException("reqMsg.Uri is null");
        }
        String url = uri.toString();
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("httpUrl is empty");
        }
        return url;
    }
}
