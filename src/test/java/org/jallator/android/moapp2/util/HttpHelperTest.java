/*
 * Checks two parts of HttpHelper. The first test covers the headers it builds: without a config
 * every URL gets Moapp-First-Conf; with a config only URLs matching the whitelist get headers, and
 * the former-token header follows TokenStore and the current token. The second test runs a raw
 * socket server on a thread that records each request's Cookie header and answers with Set-Cookie.
 * It proves that connections store response cookies in the WebView's CookieManager and send that
 * manager's cookies back.
 */
package org.jallator.android.moapp2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.CookieManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
        // other holds the page's host and port only inside its path, so the whitelist pattern,
        // which begins with scheme and host, does not match it.
        URL other = new URL("http://other.example/127.0.0.1:8765/a.html");
        // With no config no whitelist applies, and a first-configuration marker of "1" is sent.
        assertEquals("1", HttpHelper.buildHeaders(context, null, null, other).get("Moapp-First-Conf"));

        AppConfig config = new AppConfig(new JSONObject("{config_reloadtime:1,lastchange:7,images_lastchange:1,"
                + "http_header_transmission_whitelist:['http://127\\\\.0\\\\.0\\\\.1:8765/.*']}"));
        // A non-matching URL gets no headers at all.
        assertTrue(HttpHelper.buildHeaders(context, config, null, other).isEmpty());
        assertNull(HttpHelper.buildHeaders(context, config, null, page).get("Moapp-First-Conf"));
        // The config's lastchange of 7 is sent as the current configuration date.
        assertEquals("7", HttpHelper.buildHeaders(context, config, null, page).get("Moapp-Current-Conf-Date"));

        FcmMessagingService.setToken("b");
        TokenStore.addFormerToken(context, "a");
        TokenStore.addFormerToken(context, "a");
        TokenStore.addFormerToken(context, "b");
        // Adding "a" twice stores it once, and while "b" is the current token it is not listed, so
        // the header is ["a"].
        assertEquals("[\"a\"]", HttpHelper.buildHeaders(context, config, null, page).get("Moapp-Former-Device-Tokens"));
        TokenStore.addFormerToken(context, "a");
        FcmMessagingService.setToken("a");
        // After "a" is added again and the current token becomes "a", the list reads ["a","b"] in
        // that order.
        assertEquals("[\"a\",\"b\"]", HttpHelper.buildHeaders(context, config, null, page).get("Moapp-Former-Device-Tokens"));
        TokenStore.replaceTokens(context, "a");
        // After replaceTokens there are no former tokens, and the header is left out instead of
        // being sent empty.
        assertFalse(HttpHelper.buildHeaders(context, config, null, page).containsKey("Moapp-Former-Device-Tokens"));
    }

    @Test
    public void connectionsShareCookiesWithTheWebView() throws Exception {
        // One entry per request: the Cookie header value, or null when the request had none.
        List<String> sent = new ArrayList<>();
        // Port 0 picks any free port, with a backlog of 2 on the loopback address.
        try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getByName("127.0.0.1"))) {
            Thread answerer = new Thread(() -> {
                // Answers two requests as a web server does, with the header name as it is usually written.
                for (int i = 0; i < 2; i++) {
                    try (Socket socket = server.accept()) {
                        // Headers are read up to the blank line ending them; only a line starting
                        // exactly with "Cookie: " is captured.
                        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
                        String cookie = null;
                        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                            if (line.startsWith("Cookie: ")) {
                                cookie = line.substring(8);
                            }
                        }
                        sent.add(cookie);
                        // Every answer sets session=s1 and closes the connection, so each
                        // openConnection call needs a new accept.
                        socket.getOutputStream().write(("HTTP/1.1 204 No Content\r\nSet-Cookie: session=s1; Path=/\r\n"
                                + "Connection: close\r\n\r\n").getBytes("ISO-8859-1"));
                    } catch (IOException e) {
                        // An I/O failure ends the thread, so the join below does not wait out its
                        // timeout.
                        return;
                    }
                }
            });
            answerer.start();
            URL url = new URL("http://127.0.0.1:" + server.getLocalPort() + "/x");
            // getResponseCode forces the request to be sent; the Set-Cookie in the answer must
            // land in the WebView's CookieManager.
            HttpHelper.openConnection(context, null, null, url, null).getResponseCode();
            assertEquals("session=s1", CookieManager.getInstance().getCookie(url.toString()));
            // A cookie set only through the WebView side must go out on the next request next to
            // the stored session.
            CookieManager.getInstance().setCookie(url.toString(), "web=w1");
            HttpHelper.openConnection(context, null, null, url, null).getResponseCode();
            // Joining before reading sent makes both entries visible to this thread; the 5-second
            // limit stops a stuck answerer from hanging the test.
            answerer.join(5000);
            assertNull(sent.get(0));
            assertEquals("session=s1; web=w1", sent.get(1));
        }
    }
}
