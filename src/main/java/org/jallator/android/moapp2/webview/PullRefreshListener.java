/*
 * Pull-to-refresh listener that restarts the fragment's load chain.
 */
package org.jallator.android.moapp2.webview;

import android.view.View;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

class PullRefreshListener implements OnRefreshListener {
    final WebViewFragment fragment;
    final PullToRefreshLayout layout;

    PullRefreshListener(WebViewFragment fragment, PullToRefreshLayout layout) {
        this.fragment = fragment;
        this.layout = layout;
    }

    @Override
    public void onRefreshStarted(View view) {
        fragment.reload();
        // The pull indicator is cleared at once; the host shows load progress instead, through
        // WebViewFragment.loadUrl.
        layout.setRefreshComplete();
    }
}
