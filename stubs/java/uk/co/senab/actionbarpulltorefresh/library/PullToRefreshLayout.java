// Stand-in for ActionBar-PullToRefresh (not served): a FrameLayout that, once set
// up, watches touches for a downward pull on a child that is scrolled to its top.
// A pull of at least scrollDistance x its height (released, unless refreshOnUp is
// false) calls the listener's onRefreshStarted(this) and marks it refreshing until
// setRefreshComplete(). Nothing is drawn for the pull. Disabled: no pulls.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {
	private final int touchSlop;
	private OnRefreshListener listener;
	private Options options = Options.defaults();
	private boolean refreshing;

	// The gesture being watched.
	private boolean tracking;
	private boolean pulling;
	private boolean armed;
	private float downX;
	private float downY;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	void setUp(OnRefreshListener listener, Options options) {
		this.listener = listener;
		this.options = options;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void setRefreshComplete() {
		// Only clears the flag; the library also hides its header view here.
		refreshing = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			tracking = listener != null && isEnabled() && !refreshing;
			pulling = false;
			armed = false;
			downX = ev.getX();
			downY = ev.getY();
			boolean handled = super.dispatchTouchEvent(ev);
			// Claim the gesture so that the rest of it comes here.
			return handled || tracking;
		}
		if (!tracking) {
			return super.dispatchTouchEvent(ev);
		}
		if (!isEnabled() || refreshing) {
			tracking = false;
			return pulling || super.dispatchTouchEvent(ev);
		}
		float pulled = ev.getY() - downY;
		float needed = options.scrollDistance * getHeight();
		boolean farEnough = pulled >= needed && pulled > 0;
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			if (!pulling) {
				if ((pulled > touchSlop || farEnough) && isChildAtTop()) {
					pulling = true;
					cancelChildren(ev);
				} else {
					return super.dispatchTouchEvent(ev);
				}
			}
			armed = farEnough;
			if (armed && !options.refreshOnUp) {
				tracking = false;
				startRefresh();
			}
			return true;
		case MotionEvent.ACTION_UP:
			tracking = false;
			if (!pulling) {
				return super.dispatchTouchEvent(ev);
			}
			if (armed || farEnough) {
				startRefresh();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			return pulling || super.dispatchTouchEvent(ev);
		default:
			return pulling || super.dispatchTouchEvent(ev);
		}
	}

	private void startRefresh() {
		refreshing = true;
		listener.onRefreshStarted(this);
	}

	private void cancelChildren(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
	}

	/** The touched child (or, if none is under the touch, every child) cannot scroll up. */
	private boolean isChildAtTop() {
		Rect bounds = new Rect();
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (child.getVisibility() != VISIBLE) {
				continue;
			}
			child.getHitRect(bounds);
			if (bounds.contains((int) downX, (int) downY)) {
				return !child.canScrollVertically(-1);
			}
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == VISIBLE && child.canScrollVertically(-1)) {
				return false;
			}
		}
		return true;
	}
}
