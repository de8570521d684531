package org.jallator.android.moapp2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.CookieManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jallator.android.moapp2.config.AppConfig;
import org.jallator.android.moapp2.push.FcmMessagingService;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void resetToken() {
        FcmMessagingService.setToken(null);
    }

    @Test
    public void headersFollowTheConfigWhitelistAndTheTokenHistory() throws Exception {
        URL page = new URL("http://127.0.0.1:8765/a.html");
        URL other = new URL("http://other.example/127.0.0.1:8765/a.html");
        assertEquals("1", HttpHelper.buildHeaders(context, null, null, other).get("Moapp-First-Conf"));

        AppConfig config = new AppConfig(new JSONObject("{config_reloadtime:1,lastchange:7,images_lastchange:1,"
                + "http_header_transmission_whitelist:['http://127\\\\.0\\\\.0\\\\.1:8765/.*']}"));
        assertTrue(HttpHelper.buildHeaders(context, config, null, other).isEmpty());
        assertNull(HttpHelper.buildHeaders(context, config, null, page).get("Moapp-First-Conf"));
        assertEquals("7", HttpHelper.buildHeaders(context, config, null, page).get("Moapp-Current-Conf-Date"));

        FcmMessagingService.setToken("b");
        TokenStore.addFormerToken(context, "a");
        TokenStore.addFormerToken(context, "a");
        TokenStore.addFormerToken(context, "b");
        assertEquals("[\"a\"]", HttpHelper.buildHeaders(context, config, null, page).get("Moapp-Former-Device-Tokens"));
        TokenStore.addFormerToken(context, "a");
        FcmMessagingService.setToken("a");
        assertEquals("[\"a\",\"b\"]", HttpHelper.buildHeaders(context, config, null, page).get("Moapp-Former-Device-Tokens"));
        TokenStore.replaceTokens(context, "a");
        assertFalse(HttpHelper.buildHeaders(context, config, null, page).containsKey("Moapp-Former-Device-Tokens"));
    }

    @Test
    public void connectionsShareCookiesWithTheWebView() throws Exception {
        List<String> sent = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            sent.add(exchange.getRequestHeaders().getFirst("Cookie"));
            exchange.getResponseHeaders().add("Set-Cookie", "session=s1; Path=/");
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/x");
            HttpHelper.openConnection(context, null, null, url, null).getResponseCode();
            assertEquals("session=s1", CookieManager.getInstance().getCookie(url.toString()));
            CookieManager.getInstance().setCookie(url.toString(), "web=w1");
            HttpHelper.openConnection(context, null, null, url, null).getResponseCode();
            assertNull(sent.get(0));
            assertEquals("session=s1; web=w1", sent.get(1));
        } finally {
            server.stop(0);
        }
    }
}
