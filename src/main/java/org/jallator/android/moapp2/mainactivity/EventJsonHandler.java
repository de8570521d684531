/*
 * Turns a downloaded JSON object into a calendar intent through CalendarIntents and starts it
 * through the router's host. It is skipped when release has cleared the host or no intent results;
 * ParseException and JSONException propagate to JsonResponseHandler, which prints them.
 */
package org.jallator.android.moapp2.mainactivity;

import android.content.Context;
import android.content.Intent;

import java.text.ParseException;

import org.jallator.android.moapp2.util.CalendarIntents;
import org.json.JSONException;
import org.json.JSONObject;

class EventJsonHandler implements UriRouter.JsonHandler {

    final UriRouter router;
    final Context context;

    EventJsonHandler(UriRouter router, Context context) {
        this.router = router;
        this.context = context;
    }

    @Override
    public void handle(JSONObject jsonObject) throws ParseException, JSONException {
        if (router.host != null) {
            Intent intent = CalendarIntents.buildCalendarIntent(context, router.host, jsonObject);

            if (intent != null) {
                router.host.startActivity(intent);
            }
        }
    }
}
