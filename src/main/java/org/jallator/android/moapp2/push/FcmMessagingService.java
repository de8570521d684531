/*
 * Turns Firebase data messages into system notifications and keeps the current FCM registration
 * token in a static field. onMessageReceived converts the data map to JSON and derives the title,
 * body, open URI and large icon through the private helpers. It posts a notification only when a
 * body is present, and tapping it starts MainActivity with the open URI as intent data. The token
 * set by onNewToken or setToken is held only in memory and read elsewhere through getToken.
 * sendFcmToken posts to a URL taken from app settings through HttpHelper.openConnection with a
 * POST configurer.
 */
package org.jallator.android.moapp2.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import ch.moapp.bruggregio.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.jallator.android.moapp2.AppSettings;
import org.jallator.android.moapp2.config.AppConfig;
import org.jallator.android.moapp2.util.HttpHelper;
import org.jallator.android.moapp2.mainactivity.MainActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class FcmMessagingService extends FirebaseMessagingService {

	private static final String TAG = FcmMessagingService.class.getName();
	/**
	 * Shared by all callers through the static accessors; it is null until onNewToken or setToken
	 * runs in this process, and it is never persisted here.
	 */
	private static String token;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // Messages with an empty data map produce no notification.
        if (message.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + message.getData());

            // The map's keys and values become JSON members, so the helpers can use getString and
            // optString with fallbacks.
            final JSONObject data = new JSONObject(message.getData());

            final String title = getNotificationTitle(this, data);
            final String body = getNotificationBody(data);
            final Uri openUri = getOpenUri(data);
            // The image is downloaded before the body check, so a message without a body still
            // triggers the download.
            Bitmap image = loadNotificationImage(data, getResources());
            // A missing body makes getNotificationBody return null, and that suppresses the
            // notification entirely.
            if (!TextUtils.isEmpty(body)) {
                final Intent intent = new Intent(this, MainActivity.class);
                // This is null when the message has no usable "ou" entry; MainActivity then starts
                // without data.
                intent.setData(openUri);
                final PendingIntent pendingIntent = 
                		PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                showNotification(this, title, body, image, pendingIntent);
            }
        }
    }
    
	@Override
	public void onNewToken(final String token) {
        Log.d(TAG, "Refreshed FCM token");
        setToken(token);
	}
	
	public static String getToken() {
		return token;
	}

	public static void setToken(final String newToken) {
		Log.d(TAG, "Set FCM token");
		token = newToken;
	}

    /**
     * Downloads the bitmap named by the "img" URL synchronously on the calling thread; any
     * failure, or a missing "img" key, falls back to the launcher icon.
     */
    private static Bitmap loadNotificationImage(final JSONObject data, final Resources resources) {
        try {
            final String imagePath = data.getString("img");
            // try-with-resources closes the stream whether decoding succeeds or throws.
            try (InputStream in = new URL(imagePath).openConnection().getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, "Invalid notification image url", e);
        } catch (IOException e) {
            Log.e(TAG, "Could not download notification image", e);
        } catch (JSONException e) {
            // no image was set; no error
        }
        return BitmapFactory.decodeResource(resources, R.drawable.moapp_ic_launcher);
    }
    
    /**
     * A failed config load leaves config null, and AppSettings.getAppTitle is still asked for the
     * fallback title; that fallback is used only when "title" is absent.
     */
    private static String getNotificationTitle(final Context context, final JSONObject data) {
        AppConfig config = null;
        try {
        	config = AppConfig.load(context);
        } catch (IOException | JSONException e) {
        	// ignored; the default title is then looked up without a config
        }
        return data.optString("title", AppSettings.getAppTitle(context, config));
    }

    private static String getNotificationBody(final JSONObject data) {
        try {
            return data.getString("body");
        } catch (JSONException e) {
            Log.e(TAG, "Could not get notification body", e);
            return null;
        }
    }

    /**
     * The "ou" value is itself a JSON string such as {"url":"…"}; a missing key, invalid inner
     * JSON or a missing "url" all yield null.
     */
    private static Uri getOpenUri(final JSONObject data) {
        try {
            final JSONObject openUri = new JSONObject(data.getString("ou"));
            return Uri.parse(openUri.getString("url"));
        } catch (JSONException e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
	private void showNotification(final Context context, final String title, final String body,
                                  final Bitmap image, final PendingIntent intent) {
        final NotificationManager notificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            Log.e(TAG, "NotificationManager not available");
            return;
        }

        final NotificationCompat.Builder builder;
        // From Android O every notification needs a channel, and the system shows it only if a
        // channel with this id exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, "channel_general");
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        builder.setContentIntent(intent);
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setSmallIcon(R.drawable.moapp_ic_notification);
        builder.setLargeIcon(image);
        builder.setAutoCancel(true);
        // 0 turns off the default sound, vibration and lights.
        builder.setDefaults(0);

        final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(body);
        builder.setStyle(bigTextStyle);
        builder.setCategory("msg");

        // Priority matters only below O; on O and later the channel's importance decides.
        builder.setPriority(Notification.PRIORITY_HIGH);

        Notification notification = builder.build();

        // Truncating the millisecond clock to int gives messages received at different times
        // different ids, so each message adds a notification instead of replacing the previous
        // one.
        notificationManager.notify((int)System.currentTimeMillis(), notification);
    }
    
    /**
     * Returns silently when the TOKEN_URL setting is missing or malformed, or when config is null;
     * only status 200 or 201 counts as success, and any other status is logged.
     */
    public static void sendFcmToken(final Context context, final AppConfig config) {
    	
        URL url = null;
    	try {
			url = new URL(AppSettings.getSetting(context, "com.jallator.android.moapp2.TOKEN_URL"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
    	
        if (url == null || config == null) return;
        
        HttpURLConnection connection = null;
        try {
        	
			Log.d(TAG, "Sending FCM token to " + url.toString());
        	connection = HttpHelper.openConnection(context, config, null, url, 
        			new PostRequestConfigurer());
			// getResponseCode sends the request if it has not been sent yet.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK ||
				connection.getResponseCode() == HttpURLConnection.HTTP_CREATED) {
				return;
			}
			Log.e(TAG, "FCM token could not be sent: " + connection.getResponseCode());
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Disconnects on every path, including the early return on success.
			if (connection != null) {
				connection.disconnect();
			}
		}
    }
}
