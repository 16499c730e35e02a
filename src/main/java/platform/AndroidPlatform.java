/*
 * OkHttp Platform for Android API 29 and newer. The constructor gathers socket adapters in a fixed
 * order: the Android 10 adapter first, then deferred Play provider, Conscrypt and BouncyCastle
 * adapters. It keeps only those that report support. TLS configuration and protocol lookup both
 * use the first kept adapter that matches a given socket.
 */
package platform;

import android.os.Build;
import android.security.NetworkSecurityPolicy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

import kotlin.collections.CollectionsKt;

import okhttp3.internal.platform.Platform;
import okhttp3.internal.platform.android.Android10SocketAdapter;
import okhttp3.internal.platform.android.AndroidCertificateChainCleaner;
import okhttp3.internal.platform.android.AndroidSocketAdapter;
import okhttp3.internal.platform.android.BouncyCastleSocketAdapter;
import okhttp3.internal.platform.android.ConscryptSocketAdapter;
import okhttp3.internal.platform.android.DeferredSocketAdapter;
import okhttp3.internal.platform.android.SocketAdapter;
import okhttp3.internal.tls.CertificateChainCleaner;

/**
 * Platform for Android API 29 and newer; TLS work goes to the first supported socket adapter
 * that matches the socket.
 */
public final class AndroidPlatform extends Platform {
    /**
     * Computed once when the class loads in the static block, and never re-evaluated.
     */
    private static final boolean api29Supported;
    public static final Factory factory;
    /**
     * Adapters that passed isSupported at construction, in candidate order; that order decides
     * which adapter wins when several match a socket.
     */
    private final List socketAdapters;

    public static final class Factory {
        private Factory() {
        }

        /**
         * Callers must handle null when the process is not on Android or runs below API 29.
         */
        public final Platform createPlatform() {
            if (isSupported()) {
                return new AndroidPlatform();
            }
            return null;
        }

        public final boolean isSupported() {
            return AndroidPlatform.isApi29Supported();
        }
    }

    public AndroidPlatform() {
        // listOfNotNull drops the Android 10 adapter when buildIfSupported returns null, while the
        // three deferred adapters always enter the candidate list.
        Iterable candidates = CollectionsKt.listOfNotNull(new SocketAdapter[]{Android10SocketAdapter.Companion.buildIfSupported(), new DeferredSocketAdapter(AndroidSocketAdapter.Companion.getPlayProviderFactory()), new DeferredSocketAdapter(ConscryptSocketAdapter.Companion.getFactory()), new DeferredSocketAdapter(BouncyCastleSocketAdapter.Companion.getFactory())});
        ArrayList supported = new ArrayList();
        for (Object adapter : candidates) {
            if (((SocketAdapter) adapter).isSupported()) {
                supported.add(adapter);
            }
        }
        this.socketAdapters = supported;
    }

    static {
        factory = new Factory();
        api29Supported = Platform.Companion.isAndroid() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    @Override
    public CertificateChainCleaner buildCertificateChainCleaner(X509TrustManager trustManager) {
        CertificateChainCleaner fromAndroid = AndroidCertificateChainCleaner.Companion.buildIfSupported(trustManager);
        // A null from AndroidCertificateChainCleaner falls back to the Platform implementation.
        return fromAndroid != null ? fromAndroid : super.buildCertificateChainCleaner(trustManager);
    }

    @Override
    public void configureTlsExtensions(SSLSocket sslSocket, String hostname, List protocols) {
        Iterator iterator = this.socketAdapters.iterator();
        while (iterator.hasNext()) {
            SocketAdapter socketAdapter = (SocketAdapter) iterator.next();
            if (socketAdapter.matchesSocket(sslSocket)) {
                socketAdapter.configureTlsExtensions(sslSocket, hostname, protocols);
                return;
            }
        }
    }

    @Override
    public String getSelectedProtocol(SSLSocket sslSocket) {
        Iterator iterator = this.socketAdapters.iterator();
        while (iterator.hasNext()) {
            SocketAdapter socketAdapter = (SocketAdapter) iterator.next();
            if (socketAdapter.matchesSocket(sslSocket)) {
                return socketAdapter.getSelectedProtocol(sslSocket);
            }
        }
        return null;
    }

    @Override
    public boolean isCleartextTrafficPermitted(String hostname) {
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname);
    }

    public static final boolean isApi29Supported() {
        return api29Supported;
    }
}
