/*
 * Checks the common request parameters: each call returns a separate Bundle, and the header pairs
 * mirror its entries one to one, URI-encoded. Also checks parseParams on a test-server QR text and
 * on hand-written queries.
 */
package app.common;

import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import app.core.AppContextHolder;
import app.util2.PlatformUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import testutil.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommonParamsTest {
    /** Each caller gets its own Bundle (the image upload adds feedback_id to it); the headers carry the same values. */
    @Test
    public void queryParamsAreFreshAndHeadersCarryThem() {
        Bundle upload = CommonParams.getCommonParams();
        upload.putString("feedback_id", "7");
        Bundle params = CommonParams.getCommonParams();
        assertFalse(params.containsKey("feedback_id"));
        assertEquals(PlatformUtils.getDeviceId(AppContextHolder.getContext()), params.getString("device_id"));
        Map<String, String> headers = new HashMap<>();
        for (Pair<String, String> header : CommonParams.getHeaders()) {
            // Every header character must be printable ASCII other than space, i.e. codes 0x21 to
            // 0x7e.
            assertTrue(header.second.chars().allMatch(c -> c > 0x20 && c < 0x7f));
            headers.put(header.first, header.second);
        }
        // Equal sizes together with the per-key lookups below mean the headers have no extra or
        // missing key.
        assertEquals(params.size(), headers.size());
        for (String key : params.keySet()) {
            assertEquals(Uri.encode(params.getString(key, "")), headers.get(key));
        }
    }

    /** The bind QR text the server issues, decoded as the scanner's handler does, and the query's edge forms. */
    @Test
    public void parseParamsSplitsTheQuery() throws Exception {
        Map<String, String> qr = CommonParams.parseParams(URLDecoder.decode(TestServer.mintQr("12345678", "Ann Lee"), "UTF-8"));
        assertEquals("12345678", qr.get("a"));
        assertEquals("Ann Lee", qr.get("b"));
        assertTrue(qr.get("d").matches("[A-Za-z0-9]{24}"));
        // A key without '=' maps to an empty string, and only the first '=' splits, so "d=x=="
        // keeps "x==".
        assertEquals(Map.of("a", "1", "b", "", "d", "x=="), CommonParams.parseParams("http://h/t?a=1&b&d=x=="));
        // A url with no query gives an empty map.
        assertTrue(CommonParams.parseParams("http://h/t").isEmpty());
    }
}
