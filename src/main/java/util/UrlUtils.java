package util;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class UrlUtils {
    /**
     * Appends the bundle as a query, each key and value encoded in the given charset ("a b" gives
     * "a+b"). A null or empty bundle returns the url unchanged; a null value is sent as "".
     */
    public static String buildUrl(String url, Bundle params, String charset) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        try {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                sb.append(separator).append(URLEncoder.encode(key, charset)).append('=')
                        .append(value == null ? "" : URLEncoder.encode(String.valueOf(value), charset));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(charset, e);
        }
        return sb.toString();
    }

    /**
     * True for an http or https url, in any letter case.
     */
    public static boolean isUrl(String url) {
        return url != null && (url.regionMatches(true, 0, "http://", 0, 7) || url.regionMatches(true, 0, "https://", 0, 8));
    }

    /**
     * The part before the first '?', or the whole text when there is none.
     */
    public static String getBaseUrl(String url) {
        int index = url.indexOf('?');
        return index < 0 ? url : url.substring(0, index);
    }
}
