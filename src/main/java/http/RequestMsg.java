/*
 * Holds the data of one request for HttpHelper. createUri appends a Bundle's entries to a URL
 * through UrlUtils with UTF-8 and parses the result.
 */
package http;

import android.os.Bundle;

import cn.velverio.component.log.FtLog;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import util.UrlUtils;

public final class RequestMsg {
    /**
     * 0 selects HttpHelper's default client.
     */
    public long clientId;
    public List headers;
    public URI uri;
    public Bundle params = null;
    public String jsonBody = null;
    public String filePath = null;
    public String fileFieldName = "file";
    /**
     * A non-empty host allows the IP retry after a failed or non-2xx call.
     */
    public String host = null;

    public static final URI createUri(String url, Bundle bundle) {
        return parseUri(buildQuery(url, bundle));
    }

    /**
     * Returns null on a syntax error, and a null uri makes HttpHelper throw when the message is
     * sent.
     */
    public static final URI parseUri(String url) {
        try {
            return new URI(url);
        } catch (URISyntaxException e) {
            FtLog.e("RequestMsg", "createURI(), " + e);
            return null;
        }
    }

    private static final String buildQuery(String url, Bundle bundle) {
        return UrlUtils.buildUrl(url, bundle, "UTF-8");
    }
}
