/*
 * Fragment that shows one URI in a WebView, loading it through a chain of callbacks. loadUrl shows
 * progress and asks the activity's data provider for the config, LocationRequestCallback then asks
 * for the last location, and UrlLocationLoader loads the page with headers built from both.
 * PageWebViewClient ends the cycle in onPageFinished by hiding progress and reading the page's
 * meta tags. The package classes share the activity roles cast in onAttach, the view, the WebView
 * helpers and the load flags, and onDetach clears all of them.
 */
package org.jallator.android.moapp2.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import ch.moapp.bruggregio.R;

import org.jallator.android.moapp2.location.LastLocationProvider;
import org.jallator.android.moapp2.config.HandlerAttachable;
import org.jallator.android.moapp2.mainactivity.ActivityHost;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * A fragment that contains a WebView that is pointed at an URI
 *
 */
public class WebViewFragment extends Fragment {

    static final String TAG = WebViewFragment.class.getName();
    public static final String URI_ARG = WebViewFragment.class.getName() + ".uri";
    public static final String PREFERENCES_NAME = WebViewFragment.class.getName() + ".preferences";

    /**
     * The URI travels in the arguments bundle so it survives fragment re-creation; onCreate
     * rejects arguments that lack it.
     */
    public static WebViewFragment newInstance(final Uri uri) {
        final Bundle args = new Bundle();
        args.putParcelable(URI_ARG, uri);
        final WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private Uri uri;

    ActivityHost host;
    LastLocationProvider locationProvider;
    HandlerAttachable dataProvider;
    /**
     * Inflated once and reused across onCreateView calls, so the WebView keeps its page when the
     * fragment's view is re-created; it is null after detach.
     */
    View view;

    /**
     * True from loadUrl until onPageFinished or a URL parse failure; while it is true, onResume
     * keeps the progress indicator showing.
     */
    boolean reloadPending;
    /**
     * Set only by onPageFinished; it decides whether a re-created view asks the page for its
     * pull-to-refresh state or keeps pull-to-refresh disabled.
     */
    boolean pageLoaded;

    MetaTagUtils metaTags;

    /**
     * Starts the asynchronous load chain and requires a non-null host; the flags are set before
     * the config is requested, so an onResume during loading keeps progress visible.
     */
    final void loadUrl(final ActivityHost host, final Uri uri) {
        host.showProgress();
        reloadPending = true;
        pageLoaded = false;

        if (dataProvider != null) {
            final Handler handler = new Handler(new LocationRequestCallback(this, uri));
            dataProvider.loadConfig(handler);
        }
    }

    final void requestPullToRefreshState() {
        // metaTags must exist, meaning the view was created, and the page must already carry the
        // reader injected in onPageFinished.
        metaTags.requestMetaTag("moapp-pulltorefresh", new Handler(new PullRefreshTagCallback(this)));
    }

    /**
     * Get the URI of the created fragment
     * @return the URI of the fragment that was created
     */
    public Uri getUri() {
        return uri;
    }

    public void reload() {
        loadUrl(host, uri);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must implement ActivityHost, LastLocationProvider and HandlerAttachable, or
        // these casts throw ClassCastException.
        host = (ActivityHost) activity;
        locationProvider = (LastLocationProvider) activity;
        dataProvider = (HandlerAttachable) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments uri stays null; when arguments are present the URI is mandatory.
            final Uri uri = getArguments().getParcelable(URI_ARG);
            if (uri == null) {
                throw new IllegalArgumentException(URI_ARG + " expected");
            }
            this.uri = uri;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup and the first load happen only once per retained view; later calls only redo the
        // pull-to-refresh wiring.
        if (view == null) {
            view = inflater.inflate(R.layout.moapp_web_view_fragment, container, false);
            final WebView webView = view.findViewById(R.id.web_view);
            // JavaScript must be on before MetaTagUtils is created, because its constructor checks
            // this setting.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            metaTags = new MetaTagUtils(webView);
            webView.setWebViewClient(new PageWebViewClient(this));
            webView.setWebChromeClient(new ProgressChromeClient(this));
            loadUrl(host, uri);
        }
        final PullToRefreshLayout pullToRefreshLayout = view.findViewById(R.id.pull_to_refresh_layout);
        final ActionBarPullToRefresh.SetupWizard setupWizard = ActionBarPullToRefresh.from(getActivity());
        setupWizard.allChildrenArePullable();
        setupWizard.listener(new PullRefreshListener(this, pullToRefreshLayout));
        final Options.Builder options = Options.create();
        // The user must pull about a third of the view height, and the refresh fires on release.
        options.scrollDistance(0.33f);
        options.refreshOnUp(true);
        setupWizard.options(options.build());
        setupWizard.setup(pullToRefreshLayout);
        if (pageLoaded) {
            requestPullToRefreshState();
        } else {
            // Until the first page has loaded, no meta tag can say whether pull-to-refresh is
            // allowed, so it stays off; PageWebViewClient requests the state after loading.
            pullToRefreshLayout.setEnabled(false);
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
        locationProvider = null;
        dataProvider = null;
        view = null;
        metaTags = null;
        // Resetting the flags makes a re-attached fragment start a fresh load cycle; the view is
        // dropped too, so the next onCreateView builds a new WebView.
        reloadPending = false;
        pageLoaded = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides any progress still shown, unless a load cycle is still running.
        if (!reloadPending) {
            host.hideProgress();
        }
    }
}
