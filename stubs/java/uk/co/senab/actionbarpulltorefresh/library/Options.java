// Stand-in for ActionBar-PullToRefresh (not served): the pull options.
// scrollDistance is the pull needed, as a fraction of the layout's height;
// refreshOnUp makes the refresh start on release rather than at that distance.
package uk.co.senab.actionbarpulltorefresh.library;

public final class Options {
	final float scrollDistance;
	final boolean refreshOnUp;

	private Options(float scrollDistance, boolean refreshOnUp) {
		this.scrollDistance = scrollDistance;
		this.refreshOnUp = refreshOnUp;
	}

	public static Builder create() {
		return new Builder();
	}

	static Options defaults() {
		return new Builder().build();
	}

	public static final class Builder {
		private float scrollDistance = 0.5f;
		private boolean refreshOnUp;

		private Builder() {
		}

		public Builder scrollDistance(float scrollDistance) {
			this.scrollDistance = scrollDistance;
			return this;
		}

		public Builder refreshOnUp(boolean refreshOnUp) {
			this.refreshOnUp = refreshOnUp;
			return this;
		}

		public Options build() {
			return new Options(scrollDistance, refreshOnUp);
		}
	}
}
