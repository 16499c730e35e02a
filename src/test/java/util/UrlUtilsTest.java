package util;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {
    /** Base64 of the bind's public key keeps its + / = only when encoded; text is UTF-8 encoded, a space as '+'. */
    @Test
    public void buildUrlEncodesTheQuery() {
        Bundle key = new Bundle();
        key.putString("public_key", "ab+c/d==");
        assertEquals("http://h/token/bind?public_key=ab%2Bc%2Fd%3D%3D", UrlUtils.buildUrl("http://h/token/bind", key, "UTF-8"));
        Bundle nick = new Bundle();
        nick.putString("nick name", "Zoë & Co");
        assertEquals("http://h/p?x=1&nick+name=Zo%C3%AB+%26+Co", UrlUtils.buildUrl("http://h/p?x=1", nick, "UTF-8"));
        assertEquals("http://h/p", UrlUtils.buildUrl("http://h/p", null, "UTF-8"));
    }
}
