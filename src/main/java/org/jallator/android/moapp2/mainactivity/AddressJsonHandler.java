/*
 * Turns a downloaded JSON object into a contact intent through ContactIntents and starts it
 * through the router's host. Nothing happens when release has already cleared the host or when no
 * intent can be built.
 */
package org.jallator.android.moapp2.mainactivity;

import android.content.Context;
import android.content.Intent;

import org.jallator.android.moapp2.util.ContactIntents;
import org.json.JSONException;
import org.json.JSONObject;

class AddressJsonHandler implements UriRouter.JsonHandler {

    final UriRouter router;
    final Context context;

    AddressJsonHandler(UriRouter router, Context context) {
        this.router = router;
        this.context = context;
    }

    @Override
    public void handle(JSONObject jsonObject) throws JSONException {
        if (router.host != null) {
            Intent intent = ContactIntents.buildContactIntent(context, router.host, jsonObject);

            if (intent != null) {
                router.host.startActivity(intent);
            }
        }
    }
}
