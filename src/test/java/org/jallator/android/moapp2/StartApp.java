/*
 * Prints what the app shows after launch: the title, the drawer entries, the fragment in the
 * container and the web view URL, with no assertions. The server runs only inside the try block,
 * so all output is gathered while it still answers.
 */
package org.jallator.android.moapp2;

import android.app.Fragment;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import ch.moapp.bruggregio.R;

import contentserver.ContentServer;

import java.io.File;

import org.jallator.android.moapp2.config.MenuItem;
import org.jallator.android.moapp2.mainactivity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: launches MainActivity against the content server stand-in serving
 * stubs/server/files and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        try (ContentServer server = AppDriver.serve(new File("stubs/server/files"))) {
            final MainActivity activity = AppDriver.start(new Intent());

            System.out.println("Action bar title: " + activity.getActionBar().getTitle());
            // The drawer may have no adapter yet; the loop then prints no items.
            final ListAdapter drawer = ((ListView) activity.findViewById(R.id.drawer)).getAdapter();
            for (int i = 0; drawer != null && i < drawer.getCount(); i++) {
                // Positions are printed from 1; each adapter item is cast to MenuItem.
                System.out.println("Drawer item " + (i + 1) + ": " + ((MenuItem) drawer.getItem(i)).name);
            }
            final Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.container);
            // "none" when the container holds no fragment.
            System.out.println("Fragment shown: " + (fragment == null ? "none" : fragment.getClass().getSimpleName()));
            System.out.println("Web view loaded: " + AppDriver.loadedUrl(activity));
        }
    }
}
