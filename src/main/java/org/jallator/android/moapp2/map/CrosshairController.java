/*
 * Overlays a crosshair image at the center of a map view and lets the user save the point under
 * it. The constructor adds and animates the crosshair at once. A "Speichern" menu item with id 1
 * leads, through MapClickListener, to reading the camera target. That position is either posted by
 * SubmitCoordinatesTask before the redirect URI opens, or goes straight to openCoordinateUri.
 */
package org.jallator.android.moapp2.map;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ch.moapp.bruggregio.R;

import com.androidmapsextensions.MapView;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.net.URL;
import java.util.Locale;

import org.jallator.android.moapp2.config.AppConfig;
import org.jallator.android.moapp2.mainactivity.ActivityHost;

public class CrosshairController {
    final Context context;
    final AppConfig dataSource;
    final ActivityHost mainActivity;
    private final MapView mapView;
    final UrlsMode config;

    public CrosshairController(Context context, AppConfig dataSource, ActivityHost mainActivity,
                               MapView mapView,
                               UrlsMode config) {
        this.context = context;
        this.dataSource = dataSource;
        this.mainActivity = mainActivity;
        this.mapView = mapView;
        this.config = config;

        addCrosshair();
    }

    /**
     * Intro effect: over one second the image shrinks from 15 times to 0.6 times its size around
     * its own center while fading in. PulseAnimationListener then starts the endless pulse.
     */
    private void animateCrosshair(ImageView image) {
        Animation scale = new ScaleAnimation(15, 0.6f, 15, 0.6f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        Animation fadein = new AlphaAnimation(0f, 1f);

        // Passing true makes the set's interpolator apply to both child animations.
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.setDuration(1000);

        set.addAnimation(scale);
        set.addAnimation(fadein);

        set.setAnimationListener(new PulseAnimationListener(this, image));
        image.startAnimation(set);
    }

    /**
     * Replaces every ":latitude:" and ":longitude:" in redirectUrl, formatted with six decimals
     * and a '.' separator. For example, 47.5 becomes "47.500000". redirectUrl must be set whenever
     * this runs.
     */
    void openCoordinateUri(LatLng position) {
        String uri = config.redirectUrl.toString()
                .replace(":latitude:", String.format(Locale.US, "%f", position.latitude))
                .replace(":longitude:", String.format(Locale.US, "%f", position.longitude));
        try {
            mainActivity.openUri(Uri.parse(uri));
        } catch (IOException e) {
            // A failure to open the URI is only logged, and the user stays on the map.
            e.printStackTrace();
        }
    }

    final void submitLocation(URL url, LatLng position) {
        // SubmitCoordinatesTask closes this dialog in onPostExecute, whether or not the post
        // succeeded.
        mainActivity.showProgressDialog();
        new SubmitCoordinatesTask(this, url, position).execute();
    }

    private void addCrosshair() {
        // Gravity.CENTER pins the crosshair to the middle of the map, which is the point whose
        // camera target is later saved.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        ImageView image = new ImageView(context);
        image.setImageResource(R.drawable.moapp_crosshair);
        image.setScaleType(ImageView.ScaleType.CENTER);

        mapView.addView(image, params);
        animateCrosshair(image);
    }

    public void detach() {
    }

    public void addMenuItems(Menu menu) {
        // Id 1 must match the check in onMenuItemSelected.
        MenuItem item = menu.add(Menu.NONE, 1, 0, "Speichern");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    public boolean onMenuItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            mapView.getExtendedMapAsync(new MapClickListener(this));
            // Returning true marks the item handled, so MapFragment skips the default handling.
            return true;
        }
        return false;
    }

}
