/*
 * Handles a drawer tab tap once the config is available. It looks up the tab's menu item, reads
 * the url parameter of its action and compares it with what is showing. A web view already on that
 * URL reloads only when the item has refresh set. A web view on another URL, or a map fragment,
 * gets the item's full action URI routed through the listener. Any other fragment, or an item
 * without url, is left as it is. The drawer is closed in every case.
 */
package org.jallator.android.moapp2.mainactivity;

import android.app.Fragment;
import android.net.Uri;
import android.text.TextUtils;

import org.jallator.android.moapp2.map.MapFragment;
import org.jallator.android.moapp2.config.AppConfig;
import org.jallator.android.moapp2.config.MenuItem;
import org.jallator.android.moapp2.util.ObjectCache.NonNullResultCallback;
import org.jallator.android.moapp2.webview.WebViewFragment;

class FragmentNavigationCallback extends NonNullResultCallback<AppConfig> {

    final MainActivity.DrawerItemClickListener listener;
    final int tabIndex;

    FragmentNavigationCallback(MainActivity.DrawerItemClickListener listener, int tabIndex) {
        this.listener = listener;
        this.tabIndex = tabIndex;
    }

    @Override
    public void onResult(AppConfig config) {
        // tabIndex must be a valid index into config.menuItems, otherwise List.get throws.
        MenuItem menuItem = config.menuItems.get(tabIndex);

        Fragment currentFragment = listener.activity.getCurrentFragment();
        String strUri = menuItem.action.queryParams.get("url");
        Uri uri = null;

        if (!TextUtils.isEmpty(strUri)) {
            uri = Uri.parse(strUri);
        }

        if (uri != null) {
            if (currentFragment instanceof WebViewFragment) {
                WebViewFragment webViewFragment = (WebViewFragment) currentFragment;
                boolean sameUri = uri.equals(webViewFragment.getUri());

                if (sameUri && menuItem.refresh) {
                    webViewFragment.reload();
                } else if (!sameUri) {
                    listener.handleUri(menuItem.action.uri);
                }
            } else if (currentFragment instanceof MapFragment) {
                listener.handleUri(menuItem.action.uri);
            }
        }

        listener.activity.drawerLayout.closeDrawer(listener.activity.drawerList);
    }
}
