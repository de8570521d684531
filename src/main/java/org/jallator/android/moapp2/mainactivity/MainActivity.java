/*
 * Runs the app's single screen. On a fresh create it may purge the config or the cached files as a
 * restart intent asks, then loads the config. Each action that needs the config is a Handler
 * callback that runs once startupLoader.load has the config. onStart and onStop start and stop the
 * loader, location provider and router in reverse order, and onResume opens the data URI of the
 * latest intent. It also serves as the ActivityHost, forwarding permission requests, progress
 * display and fragment changes.
 */
package org.jallator.android.moapp2.mainactivity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.ListView;

import ch.moapp.bruggregio.R;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.Objects;

import org.jallator.android.moapp2.AppSettings;
import org.jallator.android.moapp2.config.AppConfig;
import org.jallator.android.moapp2.config.ConfigLoader;
import org.jallator.android.moapp2.config.HandlerAttachable;
import org.jallator.android.moapp2.location.LastLocationProvider;
import org.jallator.android.moapp2.location.LocationProvider;
import org.jallator.android.moapp2.util.ActionBarHelper;
import org.jallator.android.moapp2.util.CacheFiles;
import org.jallator.android.moapp2.util.ObjectCache;
import org.jallator.android.moapp2.util.PermissionHelper;
import org.jallator.android.moapp2.webview.WebViewFragment;

/**
 * Hosts the drawer, the fragment container and the config loader. Drawer taps, URI opens and the
 * initial load all go through loadConfig, which hands a callback to startupLoader.load rather
 * than acting directly.
 */
public class MainActivity extends Activity
		implements LastLocationProvider, HandlerAttachable, ActivityHost {
	final static String logTag = "org.jallator.android.moapp2.mainactivity.MainActivity";

	/**
	 * Created in onCreate before super.onCreate, started in onStart and shut down in onStop.
	 */
	ConfigLoader startupLoader;
	UriRouter uriRouter;

	DrawerLayout drawerLayout;
	ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;

	private ProgressDialog progressDialog;
	/**
	 * The intent not yet handled; set in onCreate and onNewIntent, then consumed and cleared on
	 * the next onResume.
	 */
	private Intent pendingIntent;
	private LocationProvider locationProvider;

	/**
	 * Read only on a fresh create; reloadConfig sets them on the restart intent.
	 */
	private static final String RELOAD_CONFIG_EXTRA = MainActivity.class.getName() + ".reload_config";
	private static final String RELOAD_CACHED_FILES_EXTRA = MainActivity.class.getName() + ".reload_cached_files";
	/**
	 * A drawer tap does not navigate at once: the position goes to a FragmentNavigationCallback
	 * that runs once the config has loaded.
	 */
	class DrawerItemClickListener implements ListView.OnItemClickListener {
		final MainActivity activity = MainActivity.this;

		private DrawerItemClickListener() {
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			loadConfig(new Handler(new FragmentNavigationCallback(this, position)));
		}

		/**
		 * An IOException from openUri is only printed.
		 */
		final void handleUri(Uri uri) {
			try {
				openUri(uri);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens the first menu item's action, so the config needs at least one item, or get(0) throws.
	 */
	void openFirstPage(AppConfig config) {
		try {
			uriRouter.handleUri(this, config, config.menuItems.get(0).action.uri);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null image shows the config's title text; otherwise the bitmap replaces the title as the
	 * logo.
	 */
	void updateActionBar(AppConfig config, Bitmap image) {
		ActionBar actionBar = getActionBar();

		if (actionBar != null) {
			if (image == null) {
				actionBar.setDisplayShowTitleEnabled(true);
				actionBar.setLogo(null);
				actionBar.setTitle(AppSettings.getAppTitle(this, config));
			} else {
				actionBar.setDisplayShowTitleEnabled(false);
				actionBar.setLogo(new BitmapDrawable(getResources(), image));
			}

			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);

			ActionBarHelper actionBarHelper = new ActionBarHelper(actionBar);

			// Head color and up-arrow tint are applied only when the config defines them;
			// otherwise the defaults stay.
			if (config.hasHeadColor()) {
				actionBarHelper.setBackgroundColor(config.headColor);
			}

			if (config.hasHeadButtons()) {
				actionBarHelper.tintUpArrow(this, config.headButtonsColor);
			}
		}
	}

	/**
	 * Builds the drawer toggle, colors and adapter from the given config; syncState at the end
	 * matches the toggle icon to the drawer's current open state.
	 */
	void setupDrawer(final AppConfig config) {
		drawerLayout = findViewById(R.id.drawer_layout);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.moapp_ic_drawer, 0, 0);
		drawerLayout.setDrawerListener(drawerToggle);
		drawerList = findViewById(R.id.drawer);

		drawerList.setBackgroundColor(config.menuBackgroundColor);
		drawerList.setDivider(new ColorDrawable(config.menuSeparatorColor));
		drawerList.setDividerHeight(1);

		drawerList.setAdapter(
				new DrawerAdapter(this, R.layout.moapp_drawer_list_item, android.R.id.icon, android.R.id.text1, config));
		drawerList.setOnItemClickListener(new DrawerItemClickListener());
		drawerToggle.syncState();
	}

	final Fragment getCurrentFragment() {
		return getFragmentManager().findFragmentById(R.id.container);
	}

	/**
	 * Follows the config loader's download: the splash layout covers the screen with the action
	 * bar hidden while a download runs.
	 */
	class SplashCallback extends ObjectCache.CacheListener {
		final MainActivity activity = MainActivity.this;

		private SplashCallback() {
		}

		@Override
		public void onDownloadStarted() {
			if (getActionBar() != null) {
				getActionBar().hide();
			}

			findViewById(R.id.splash_image_layout).setVisibility(View.VISIBLE);
		}

		@Override
		public void onDownloadFinished() {
			if (getActionBar() != null) {
				getActionBar().show();
			}

			findViewById(R.id.splash_image_layout).setVisibility(View.GONE);
		}

		@Override
		public void onNewerObjectDownloaded() {
			// A newer config restarts the activity, keeping the stored config but clearing the
			// cached files.
			reloadConfig(false, true);
		}

		@Override
		public void onNoObjectAvailable() {
			// Shown when no config is available at all; the single positive button is wired to
			// ExitClickListener.
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

			builder
					.setTitle("Fehler")
					.setMessage(
							"F\u00fcr den ersten Start der App wird eine Internetverbindung ben\u00f6tigt.");

			builder
					.setPositiveButton(
							"OK",
							new ExitClickListener(this));

			builder.show();
		}
	}

	/**
	 * Requests the instance id asynchronously, and InstanceIdListener receives the result.
	 */
	private void fetchPushToken() {
		FirebaseInstanceId
				.getInstance()
				.getInstanceId()
				.addOnCompleteListener(new InstanceIdListener(this));
	}



	/**
	 * Hides the soft keyboard for whichever view holds focus; with no focused view nothing
	 * happens.
	 */
	private void hideKeyboard() {
		InputMethodManager inputMethodManager =
				(InputMethodManager)getSystemService(
						Activity.INPUT_METHOD_SERVICE);

		View focus = getCurrentFocus();

		if (focus != null) {
			inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	@Override
	public void hideProgressDialog() {
		// The dialog exists only after showProgressDialog has run; before that this does nothing.
		if (progressDialog != null) {
			progressDialog.hide();
		}
	}

	@Override
	public void showProgressDialog() {
		// Each call builds a new dialog, and hideProgressDialog() hides only the most recent one.
		progressDialog = new ProgressDialog(MainActivity.this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("Bitte warten...");
		progressDialog.show();
	}

	@Override
	public void requestWriteStoragePermission() {
		PermissionHelper.requestWriteExternalStoragePermission(this);
	}

	public void hideIndeterminateProgress() {
		setProgressBarIndeterminate(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data) {
		super.onActivityResult(requestCode, responseCode, data);

		// Request code 1 is the one given to LocationProvider in onCreate; every other result is
		// stored by the router.
		if (requestCode == 1) {
			locationProvider.onActivityResult(requestCode, responseCode);
		} else {
			uriRouter.storeActivityResult(this, requestCode, responseCode, data);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Captured before super.onCreate so the next onResume can open the launch intent's URI.
		pendingIntent = getIntent();
		// Built before super.onCreate; SplashCallback gets its calls through a Handler bound to
		// this, the main, thread.
		startupLoader = new ConfigLoader(new Handler(new SplashCallback()));

		// Purging only on a fresh create makes a restart from reloadConfig act once and not again
		// when the activity is recreated.
		if (savedInstanceState == null) {
			if (getIntent().getBooleanExtra(RELOAD_CONFIG_EXTRA, false)) {
				try {
					startupLoader.purge(this);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (getIntent().getBooleanExtra(RELOAD_CACHED_FILES_EXTRA, false)) {
				CacheFiles.clearCaches(MainActivity.this);
			}
		}

		// Request code 1 must match the check in onActivityResult.
		locationProvider = new LocationProvider(this, 1);

		super.onCreate(savedInstanceState);
		CookieSyncManager.createInstance(this);
		// Window features must be requested before setContentView, or the framework throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

		// The action bar stays hidden until SplashCallback.onDownloadFinished shows it.
		if (getActionBar() != null) {
			getActionBar().setDisplayShowTitleEnabled(false);
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().hide();
		}

		setContentView(R.layout.moapp_activity_main);

		// State is restored after setContentView; on a fresh create a null bundle is passed
		// through.
		startupLoader.restoreState(savedInstanceState);
		locationProvider.restoreState(savedInstanceState);

		uriRouter = new UriRouter();
		uriRouter.initialize(savedInstanceState, this);

		// The first page opens only on a fresh create; after recreation the fragment manager
		// restores the current fragment.
		if (savedInstanceState == null) {
			loadConfig(new Handler(new FirstPageCallback(this)));
		}

		fetchPushToken();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent keeps getIntent current, and reloadConfig reads its data URI from there.
		setIntent(intent);
		this.pendingIntent = intent;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle handles the home button first; other items fall through to the default
		// handling.
		return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Each permission in the result is passed on separately with its own grant result.
		for(int resultIndex = 0; resultIndex < grantResults.length; resultIndex++) {
			PermissionHelper.onRequestPermissionsResult(this,
					this, requestCode, permissions[resultIndex], grantResults[resultIndex]);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		CookieSyncManager.getInstance().startSync();

		// The field is cleared before the URI is opened, so a later resume does not open it again.
		if (pendingIntent != null) {
			Uri uri = pendingIntent.getData();
			String action = pendingIntent.getAction();
			pendingIntent = null;

			if (uri != null) {
				// Only VIEW intents get their host replaced, and only when the override setting is
				// non-empty; scheme, path, query and fragment are kept, so host a with path /p and
				// override b becomes host b with path /p.
				if (Objects.equals(action, Intent.ACTION_VIEW)) {
					String publicHost = AppSettings.getSetting(this, "com.jallator.android.moapp2.APP_LINKS_HOST_OVERRIDE");

					if (!TextUtils.isEmpty(publicHost)) {
						uri =
							new Uri.Builder()
								.scheme(uri.getScheme())
								.encodedAuthority(publicHost)
								.encodedPath(uri.getEncodedPath())
								.encodedQuery(uri.getEncodedQuery())
								.encodedFragment(uri.getEncodedFragment())
								.build();
					}
				}

				try {
					openUri(uri);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		locationProvider.saveState(outState);
		uriRouter.saveState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The loader is started before loadConfig is called; ItemLoadCallback is queued on every
		// start, unlike FirstPageCallback.
		startupLoader.start();
		loadConfig(new Handler(new ItemLoadCallback(this)));
		locationProvider.start();
		uriRouter.subscribe(this, this, this);
	}

	@Override
	protected void onStop() {
		// Teardown runs in the reverse order of onStart, before super.onStop.
		uriRouter.release();
		locationProvider.stop();
		startupLoader.shutdown();

		super.onStop();
	}

	@Override
	public void requestWriteCalendarPermission() {
		PermissionHelper.requestWriteCalendarPermission(this);
	}

	@Override
	public void setPageProgress(int progress) {
		// A positive progress gives determinate progress in the window's 0 to 10000 range, so 25
		// becomes 2500. Zero or a negative value gives indeterminate progress.
		if (progress > 0) {
			hideIndeterminateProgress();
			setProgress(progress * 100);
		} else {
			showProgress();
		}
	}

	@Override
	public void showFragment(Fragment fragment) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();

		// The first fragment is added with no animation and no back stack entry; later ones
		// replace it with slide animations and go on the back stack, so Back returns to the
		// previous page.
		if (getCurrentFragment() == null) {
			transaction.add(R.id.container, fragment);
		} else {
			transaction.setCustomAnimations(
					R.animator.moapp_slide_in_from_right,
					R.animator.moapp_slide_out_to_left,
					R.animator.moapp_slide_in_from_left,
					R.animator.moapp_slide_out_to_right)
					.replace(R.id.container, fragment)
					.addToBackStack(null);
		}

		transaction.commit();
		hideKeyboard();
	}

	@Override
	public void requestLastLocation(Context context, Handler successHandler) {
		locationProvider.requestLastLocation(context, successHandler);
	}

	@Override
	public void openInOtherApp(Uri uri) {
		// The URI is offered through a chooser; if nothing resolves the intent, the URI is logged
		// and nothing starts.
		Intent intent = Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString())), "\u00D6ffnen in");

		if (
			getPackageManager() != null &&
				intent.resolveActivity(getPackageManager()) != null
		) {
			startActivity(intent);
		} else {
			Log.e(logTag, "Unhandled URI " + uri);
		}
	}

	@Override
	public void loadConfig(Handler handler) {
		startupLoader.load(this, handler);
	}

	@Override
	public void reloadConfig(boolean purgeConfig, boolean clearCachedFiles) {
		// Restarts this activity with the same data URI; the extras tell the new instance's
		// onCreate what to purge.
		final Intent intent = new Intent(this, MainActivity.class);
		intent.setData(getIntent().getData());
		intent.putExtra(RELOAD_CONFIG_EXTRA, purgeConfig);
		intent.putExtra(RELOAD_CACHED_FILES_EXTRA, clearCachedFiles);

		finish();
		startActivity(intent);
	}

	@Override
	public void requestReadStoragePermission() {
		PermissionHelper.requestReadExternalStoragePermission(this);
	}

	@Override
	public void openUri(Uri uri) throws IOException {
		// The URI is opened only when UriLoadCallback receives the config, so this returns at
		// once.
		loadConfig(new Handler(new UriLoadCallback(this, uri)));
	}

	@Override
	public void requestWriteContactsPermission() {
		PermissionHelper.requestWriteContactsPermission(this);
	}

	@Override
	public void hideProgress() {
		setProgress(Window.PROGRESS_END);
	}

	@Override
	public void requestLocationUpdates() {
		locationProvider.requestLocationUpdates();
	}

	@Override
	public void requestLocationPermission() {
		PermissionHelper.requestFineLocationPermission(this);
	}


	@Override
	public void reloadWebView() {
		Fragment fragment = getCurrentFragment();

		// Only a WebViewFragment can reload; any other fragment, or none, is just logged.
		if (fragment instanceof WebViewFragment) {
			WebViewFragment webView = (WebViewFragment) fragment;
			webView.reload();
		} else {
			Log.d(logTag, "refreshCurrentWebFragment: Could not refresh the current webFragment");
		}

	}

	@Override
	public void showProgress() {
		setProgressBarIndeterminate(true);
		setProgress(Window.PROGRESS_START);
	}
}
