/*
 * Applies the loaded config's head-button color to the text of one action menu item, once the
 * config that MapFragment.MenuItemFactory requested arrives.
 */
package org.jallator.android.moapp2.map;

import android.widget.TextView;

import org.jallator.android.moapp2.config.AppConfig;
import org.jallator.android.moapp2.util.ObjectCache;

class TextColorCallback extends ObjectCache.NonNullResultCallback<AppConfig> {
    final MapFragment.MenuItemFactory factory;
    final TextView textView;

    TextColorCallback(MapFragment.MenuItemFactory factory, TextView textView) {
        this.factory = factory;
        this.textView = textView;
    }

    @Override
    public void onResult(AppConfig data) {
        textView.setTextColor(data.headButtonsColor);
    }

}
