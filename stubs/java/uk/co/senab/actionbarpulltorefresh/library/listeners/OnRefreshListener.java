// Stand-in for ActionBar-PullToRefresh (not served): called when the user
// pulls a PullToRefreshLayout far enough down to refresh.
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {
	void onRefreshStarted(View view);
}
