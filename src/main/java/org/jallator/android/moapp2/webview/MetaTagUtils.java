/*
 * Reads meta tags from the page in a WebView over a JavaScript bridge. The constructor registers a
 * JavaScriptInterface as HWS_INJECT, and injectMetaReader adds a getHWSContent function to the
 * loaded page. requestMetaTag stores a Handler under the tag name and runs script that passes the
 * tag's content back to JavaScriptInterface.get, which removes that Handler and posts the content
 * to it, so each MessageCallback's onResult runs on the Handler's thread. injectMetaReader must
 * run after every page load and before any request, because a new page lacks the function.
 */
package org.jallator.android.moapp2.webview;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * A utility class to read and inject meta tags inside Webview contents
 *
 */
public class MetaTagUtils {

    /**
     * A handler callback that receives an attribute's content when the meta tag has been found
     * Use {@link org.jallator.android.moapp2.webview.MetaTagUtils.MessageCallback#createMessage(String)}
     * to construct messages correctly
     */
    public static abstract class MessageCallback implements Handler.Callback {
        public abstract void onResult(final String attributeContent);

        @Override
        public final boolean handleMessage(Message msg) {
            this.onResult((String)msg.obj);
            return true;
        }

        public static Message createMessage(String content) {
            final Message msg = new Message();
            msg.obj = content;
            return msg;
        }
    }

    /**
     * The object through which the page's JavaScript passes meta tag contents back to Java
     */
    public class JavaScriptInterface {

        /**
         * Handles the content of a meta tag; an answer that no request waits for is dropped
         * @param metaTagName the requested tag's "name" field
         * @param content the content of the meta tag
         */
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void get(final String metaTagName, final String content) {
            // Bridge calls arrive on a WebView background thread while requests come from the UI
            // thread, so the map is guarded by its own lock.
            synchronized (pendingHandlers) {
                final Handler handler = pendingHandlers.remove(metaTagName);
                if (handler != null) {
                    // Posting through the Handler moves the result to the thread that created that
                    // Handler.
                    handler.sendMessage(MessageCallback.createMessage(content));
                }
            }
        }
    }

    private final WebView webView;
    /**
     * Holds one pending Handler per tag name: a second request for the same name before the answer
     * replaces the first Handler, which then never receives a result.
     */
    private final Map<String, Handler> pendingHandlers = new HashMap<>();

    @SuppressLint("AddJavascriptInterface")
    public MetaTagUtils(WebView webView) {
        this.webView = webView;
        // The bridge and the injected script both need JavaScript, and WebViewFragment enables it
        // before constructing this object.
        if (!webView.getSettings().getJavaScriptEnabled()) {
            throw new RuntimeException("Javascript must be activated");
        }
        webView.addJavascriptInterface(new JavaScriptInterface(), "HWS_INJECT");
    }

    public void injectMetaReader() {
        // Returns the content of the first meta tag whose name matches case-insensitively, or ''
        // when none matches.
        final String function = "function getHWSContent(name) {" +
                "    var metas = document.getElementsByTagName('meta')," +
                "        meta, nameValue, contentValue;" +
                "    if (metas) {" +
                "        for (i = 0; i < metas.length; i++) {" +
                "            meta = metas[i];" +
                "            nameValue = meta.getAttribute('name');" +
                "            contentValue = meta.getAttribute('content');" +
                "            if (nameValue && nameValue.toUpperCase() === name.toUpperCase()) {" +
                "                return contentValue;" +
                "            }" +
                "        }" +
                "    }" +
                "    return '';" +
                "}";
        // The function source uses only single quotes, so it can sit unescaped inside the
        // double-quoted script.text literal; appending the script to the page's head defines
        // getHWSContent globally.
        webView.loadUrl("javascript:"+"var script = document.createElement('script');script.type = 'text/javascript';script.text = \"$JS$\";document.getElementsByTagName('head')[0].appendChild(script);".replace("$JS$", function));
    }

    /**
     * Request a meta tag's contents. The result will be send with the handler using objects of class {@link java.lang.String}
     * @param metaTagName the tag's "name" field
     * @param handler the result handler
     */
    public void requestMetaTag(final String metaTagName, final Handler handler) {
        synchronized (pendingHandlers) {
            pendingHandlers.put(metaTagName, handler);
            // metaTagName is inserted into single-quoted JavaScript literals, so it must not
            // contain quotes; the Handler is stored before the script starts, so the answer always
            // finds it.
            webView.loadUrl("javascript:HWS_INJECT.get('"+metaTagName+"', getHWSContent('"+metaTagName+"'))");
        }
    }

}
