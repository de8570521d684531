// Stand-in for ActionBar-PullToRefresh (not served): the setup entry point,
// ActionBarPullToRefresh.from(activity)...setup(layout). Every child of the
// layout is pullable here, so allChildrenArePullable() only confirms that.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public final class ActionBarPullToRefresh {

	private ActionBarPullToRefresh() {
	}

	public static SetupWizard from(Activity activity) {
		// The activity is ignored here; the library uses it to show its header view.
		return new SetupWizard();
	}

	public static final class SetupWizard {
		private OnRefreshListener listener;
		private Options options;

		private SetupWizard() {
		}

		public SetupWizard allChildrenArePullable() {
			return this;
		}

		public SetupWizard listener(OnRefreshListener listener) {
			this.listener = listener;
			return this;
		}

		public SetupWizard options(Options options) {
			this.options = options;
			return this;
		}

		public void setup(PullToRefreshLayout layout) {
			layout.setUp(listener, options != null ? options : Options.defaults());
		}
	}
}
