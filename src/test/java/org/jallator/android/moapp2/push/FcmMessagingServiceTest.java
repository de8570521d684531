/*
 * Starts the app against a served config that has a product name and a header whitelist matching
 * every URL. It checks that startup posts the device token to /token and stores it. Data messages
 * are then fed to FcmMessagingService as start commands, and the notification each one posts is
 * inspected. push turns key/value pairs into the message intent and clears earlier notifications,
 * so exactly one is found per call. The static token is cleared after the test.
 */
package org.jallator.android.moapp2.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import contentserver.ContentServer;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.jallator.android.moapp2.AppDriver;
import org.jallator.android.moapp2.mainactivity.MainActivity;
import org.jallator.android.moapp2.util.HttpHelper;
import org.jallator.android.moapp2.util.TokenStore;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FcmMessagingServiceTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @After
    public void resetToken() {
        FcmMessagingService.setToken(null);
    }

    @Test
    public void startRegistersTokenAndPushesBecomeNotifications() throws Exception {
        Files.writeString(dir.newFile("config.json").toPath(), "{config_reloadtime:15,lastchange:1,images_lastchange:1,"
                + "product_name:'Regio',http_header_transmission_whitelist:['.*'],'1':{name:'A',refresh:0,url:'"
                + AppDriver.BASE + "/a.html'}}");
        // A real drawable is served as img.png so the push's img field can be downloaded and
        // decoded.
        Files.copy(new File("src/main/res/drawable/moapp_ic_drawer.png").toPath(), dir.getRoot().toPath().resolve("img.png"));
        try (ContentServer server = AppDriver.serve(dir.getRoot())) {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(AppDriver.drainUntil(() -> server.posts("/token").size() == 1));
            String token = FcmMessagingService.getToken();
            assertTrue(token.startsWith("stand-in-"));
            assertEquals(token, server.posts("/token").get(0).header("Moapp-Device-Token"));
            // The service id header is the config's product_name in lower case.
            assertEquals("regio", server.posts("/token").get(0).header("Moapp-Service-Id"));
            // A null exception excludes nothing, so the stored list is a JSON array of just the
            // registered token.
            assertEquals("[\"" + token + "\"]", TokenStore.getTokensExcept(activity, null));

            Notification withAll = push(activity, "title", "Titel", "body", "Text", "img", AppDriver.BASE + "/img.png",
                    "ou", "{\"url\":\"" + AppDriver.BASE + "/news.html\"}");
            assertEquals("Titel", shadowOf(withAll).getContentTitle());
            assertEquals("Text", shadowOf(withAll).getContentText());
            // With img the large icon is 24 pixels wide, and the plain push below gets 48, so the
            // width shows which icon was used.
            assertEquals(24, largeIconWidth(activity, withAll));
            // The url inside the "ou" JSON becomes the data of the intent that opens MainActivity.
            Intent open = shadowOf(withAll.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(AppDriver.BASE + "/news.html", open.getDataString());

            Notification plain = push(activity, "body", "Nur Text");
            // Without a title field, the notification falls back to the config's product_name.
            assertEquals("Regio", shadowOf(plain).getContentTitle());
            assertEquals(48, largeIconWidth(activity, plain));

            // onNewToken on a fresh service instance still changes the shared token, which
            // buildHeaders then sends even without a config.
            new FcmMessagingService().onNewToken("renewed");
            assertEquals("renewed", HttpHelper.buildHeaders(activity, null, null, new URL(AppDriver.BASE)).get("Moapp-Device-Token"));
        }
    }

    private static Notification push(Context context, String... data) {
        Intent message = new Intent();
        // Arguments are read as key/value pairs; an odd count would overrun the array on the last
        // key.
        for (int i = 0; i < data.length; i += 2) {
            message.putExtra(data[i], data[i + 1]);
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Clearing first makes the size check count only the notification from this push.
        manager.cancelAll();
        Robolectric.buildService(FcmMessagingService.class, message).create().startCommand(0, 1);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    private static int largeIconWidth(Context context, Notification notification) {
        // Width is in pixels of the bitmap behind the loaded Icon.
        return ((BitmapDrawable) notification.getLargeIcon().loadDrawable(context)).getBitmap().getWidth();
    }
}
