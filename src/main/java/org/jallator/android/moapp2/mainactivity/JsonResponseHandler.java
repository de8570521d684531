/*
 * Completes a fetch started by UriRouter.fetchAndHandle. Progress is hidden first, whatever the
 * outcome, if the host is still set; then a non-null object goes to the JsonHandler. A null result
 * is ignored, and parse errors thrown by the handler are only printed.
 */
package org.jallator.android.moapp2.mainactivity;

import java.text.ParseException;

import org.jallator.android.moapp2.util.JsonDownloader.JsonResultCallback;
import org.json.JSONException;
import org.json.JSONObject;

class JsonResponseHandler extends JsonResultCallback {

    final UriRouter.JsonHandler handler;
    final UriRouter router;

    JsonResponseHandler(UriRouter router, UriRouter.JsonHandler handler) {
        this.router = router;
        this.handler = handler;
    }

    @Override
    public void onJsonResult(JSONObject jsonObject) {
        if (router.host != null) {
            router.host.hideProgress();
        }

        if (jsonObject != null) {
            try {
                handler.handle(jsonObject);
            } catch (JSONException | ParseException e) {
                e.printStackTrace();
            }
        }
    }
}
