/*
 * Builds OkHttp clients with fixed timeouts and hands out shared instances. createDefaultClient
 * uses a 10 s connect timeout and an 8 s read/write timeout. createClientWithTimeout keeps the 10
 * s connect timeout but takes the read/write timeout as a parameter. createHttpsClient adds a TLS
 * socket factory backed by the platform's default X509 trust manager. The synchronized getters
 * build each client on first call and reuse it afterwards, and they all lock on the class.
 */
package app.util2;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import cn.velverio.component.log.FtLog;

import java.security.KeyStore;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public abstract class HttpClientFactory {
    private static OkHttpClient defaultClient;
    private static OkHttpClient httpsClient;
    /**
     * Keyed by the read/write timeout in milliseconds. Entries are never removed, so each distinct
     * value keeps its client.
     */
    private static final HashMap<Long, OkHttpClient> timeoutClients = new HashMap<>();

    /**
     * The shared client of createDefaultClient.
     */
    public static synchronized OkHttpClient getDefaultClient() {
        if (defaultClient == null) {
            defaultClient = createDefaultClient();
        }
        return defaultClient;
    }

    /**
     * The shared client of createClientWithTimeout for this read/write timeout.
     */
    public static synchronized OkHttpClient getClient(long timeoutMs) {
        OkHttpClient client = timeoutClients.get(timeoutMs);
        if (client == null) {
            client = createClientWithTimeout(timeoutMs);
            timeoutClients.put(timeoutMs, client);
        }
        return client;
    }

    /**
     * The shared client of createHttpsClient.
     */
    public static synchronized OkHttpClient getHttpsClient() {
        // If createHttpsClient returned null, the field stays null and the next call tries again.
        if (httpsClient == null) {
            httpsClient = createHttpsClient();
        }
        return httpsClient;
    }

    public static final OkHttpClient withInterceptor(OkHttpClient httpClient, Interceptor interceptor) {
        // newBuilder shares the original client's connection pool and dispatcher, and the original
        // client is left unchanged.
        OkHttpClient.Builder client = httpClient.newBuilder();
        client.addInterceptor(interceptor);
        return client.build();
    }

    /**
     * 创建默认的httpclient，connect timeout:10000ms, read/write timeout:8000ms
     */
    public static final OkHttpClient createDefaultClient(){
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.connectTimeout(10 * 1000, TimeUnit.MILLISECONDS);
        client.readTimeout(8 * 1000, TimeUnit.MILLISECONDS);
        client.writeTimeout(8 * 1000, TimeUnit.MILLISECONDS);
        return client.build();
    }

    /**
     * 与createDefaultClient的区别是，读写超时时间可以指定.
     * @param timeoutMs 读写超时时间，单位毫秒
     */
    public static final OkHttpClient createClientWithTimeout(long timeoutMs){
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.connectTimeout(10 * 1000, TimeUnit.MILLISECONDS);
        // In OkHttp a timeout of 0 means no timeout. The same value applies to both reads and
        // writes.
        client.readTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        client.writeTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        return client.build();
    }

    public static final OkHttpClient createHttpsClient() {
        try {
            final TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager trustManager = null;
            // The first X509TrustManager found is used, because sslSocketFactory takes one
            // alongside the socket factory.
            for (TrustManager tm : trustManagerFactory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }
            if (trustManager == null) {
                throw new IllegalStateException("No X509TrustManager available");
            }

            // Use the platform's default trust manager
            final TrustManager[] trustManagers = new TrustManager[]{ trustManager };

            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new java.security.SecureRandom());

            // Create an ssl socket factory with the default trust manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(10 * 1000, TimeUnit.MILLISECONDS);
            builder.readTimeout(8 * 1000, TimeUnit.MILLISECONDS);
            builder.writeTimeout(8 * 1000, TimeUnit.MILLISECONDS);
            builder.sslSocketFactory(sslSocketFactory, trustManager);

            return builder.build();
        } catch (Exception e) {
            // Any failure while setting up TLS is logged and returned as a null client, so callers
            // must handle null.
            FtLog.e("HttpUtils", "createUnsafeOkHttpClient(),", e);
            return null;
        }
    }

}
