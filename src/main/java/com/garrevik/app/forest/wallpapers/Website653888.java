/*
 * Shows one web page in a WebView and decides where each link the page opens should go. onCreate
 * configures the view, attaches a ChromeClient for database quota and geolocation prompts and a
 * PageWebClient for navigation, then loads a bundled asset page, restored state or the default
 * content URL. PageWebClient either lets the WebView load a link or hands it to another app
 * through an Intent, and tracks the current page for refresh and error recovery. The activity
 * relays runtime location permission results to the pending geolocation callback, and pause and
 * resume also pause the WebView and cookie syncing.
 */
package com.garrevik.app.forest.wallpapers;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website653888 extends AndromoActivity {

	/**
	 * -1 means not read yet. onCreate then fills it from AppConfig, so a value assigned before
	 * onCreate is kept.
	 */
	int themeStyle = -1;
	WebView webView;
	private String currentUrl;
	private int placeholderIndex = -1;
	/**
	 * When true, sms links fall through to the generic branch, and every non-local URL is handed
	 * to another app instead of loading in the WebView.
	 */
	private boolean externalHandling = false;
	private boolean resumed;
	/**
	 * Set by onPageStarted and cleared by onPageFinished. onCreateOptionsMenu reads it so that a
	 * menu built mid-load still shows the refresh progress state.
	 */
	private boolean pageLoading = false;
	/**
	 * Gates both the WebView geolocation setting in onCreate and the prompt handling in
	 * ChromeClient; while it is false, every site is refused location.
	 */
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	/**
	 * Fine and coarse location are always requested together under request code 1, which
	 * onRequestPermissionsResult matches.
	 */
	private static String[] locationPermissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
	private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
	MenuItem refreshItem;
	/**
	 * The geolocation prompt that is waiting on an asynchronous permission request or dialog;
	 * onRequestPermissionsResult answers it and clears both fields.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;

	/**
	 * Looks up a public no-argument WebView method by name and calls it. It does nothing if the
	 * view is gone or the method cannot be found or invoked.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException noMethodEx) {
			} catch (IllegalAccessException illegalAccessEx) {
			} catch (InvocationTargetException invocationEx) {
			}
		}
	}

	protected final void refreshMenuIcon() {
		if (refreshItem != null)
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
	}

	final class ChromeClient extends WebChromeClient {

		private ChromeClient() {
		}

		@Override
		public void onExceededDatabaseQuota(String url, String dbName,
				long currentQuota, long estimatedSize, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size whatever the current quota is, so an estimate of 5
			// MB yields a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin,
				GeolocationPermissions.Callback callback) {
			// There are four outcomes: refuse when geolocation is off, allow when both permissions
			// are already granted, request them directly, or show a rationale dialog first. The
			// last argument false means the answer is not retained.
			if (!geolocationEnabled) {
				callback.invoke(origin, false, false);
				return;
			}

			if (android.support.v4.content.ContextCompat.checkSelfPermission(Website653888.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(Website653888.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				callback.invoke(origin, true, false);
				return;
			}

			// Saved before either asynchronous path so that the permission result or the dialog
			// buttons can answer the right prompt later.
			geoCallback = callback;
			geoOrigin = origin;
			if (!ActivityCompat.shouldShowRequestPermissionRationale(Website653888.this, Manifest.permission.ACCESS_FINE_LOCATION) && !ActivityCompat.shouldShowRequestPermissionRationale(Website653888.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				ActivityCompat.requestPermissions(Website653888.this, locationPermissions, 1);
				return;
			}

			String message = getString(R.string.location_permission_request);
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// OK defers to the system permission request; Cancel and dismissing the dialog
					// both refuse location.
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Website653888.this, locationPermissions, 1);
							return;
						case DialogInterface.BUTTON_NEGATIVE:
							geoCallback.invoke(geoOrigin, false, false);
							return;
					}
				}
			};
			DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					geoCallback.invoke(geoOrigin, false, false);
				}
			};
			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website653888.this)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, listener)
					.setNegativeButton(android.R.string.cancel, listener);
			builder.setOnCancelListener(onCancelListener);
			builder.create().show();
		}

	}

	final class PageWebClient extends WebViewClient {

		/**
		 * The URL most recently handled or loaded. handleUrl reroutes an about:blank navigation to
		 * it.
		 */
		String lastUrl = "";

		private void handleLoadError(final WebView view, String failingUrl) {
			// Only a failure of the main page, the URL that onPageStarted stored, is handled, so
			// errors for images, scripts or other subresources are ignored.
			if (currentUrl == null || !currentUrl.equals(failingUrl))
				return;

			// Replaces the error page with a blank one. onPageStarted skips about:blank, so
			// currentUrl still names the failed page for Retry and refresh.
			view.loadUrl("about:blank");

			// A dialog needs a live window, so it is shown only while the activity is resumed and
			// not finishing.
			if (resumed && !isFinishing()) {
				final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
						Website653888.this);
				builder.setTitle("No Internet connection");
				builder.setMessage("Please check your connection and try again.");
				builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (currentUrl != null)
							view.loadUrl(currentUrl);
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}

		/**
		 * Records the URI first, then starts the intent built by FeatureFlags. Any exception
		 * becomes a toast and a false result.
		 */
		private boolean launchExternalIntent(Uri uri, String scheme) {
			lastUrl = uri.toString();
			try {
				Intent i = FeatureFlags.buildIntent(uri, scheme);

				startActivity(i);

				return true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}

			return false;
		}

		/**
		 * Returns true when the link is consumed here and false when the WebView should load it.
		 * Checks run in this order: app URIs, tel, sms (unless externalHandling), mailto, geo,
		 * market, vnd.youtube, the externalHandling branch, then the asset and about:blank special
		 * cases.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			final String url = uri.toString();

			if (UriUtils.isAppUri(uri)) {

							if (!FeatureFlags.tryOpenUri(Website653888.this, uri))
								Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
							lastUrl = uri.toString();
							return true;

			} else if ("tel".equals(scheme)) {
				launchIntent(Intent.ACTION_DIAL,
						UriIntents.convert(UriUtils.cleanPhoneUri(uri), 5432),
						R.string.dialer_not_available);
				return true;
			} else if (!externalHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				launchExternalIntent(UriIntents.convert(uri, 5432), scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW,
						UriIntents.convert(uri, 5418),
						R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW,
						UriIntents.convert(uri, 5418),
						R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW,
						UriIntents.convert(uri, 5432),
						R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW,
						UriIntents.convert(uri, 5383),
						R.string.no_app_found_to_open_url);
				return true;
			} else if (externalHandling) {
				Uri opened = null;
				String openedUrl = null;
				// Local pages stay in the WebView, everything else is handed to another app
				try {
					if (UriUtils.isLocalUri(uri)) {
						lastUrl = url;
						return false;
					}
					opened = UriIntents.toExternalUri(uri);
					openedUrl = opened.toString();
					try {
						FeatureFlags.openUrl(view.getContext(), openedUrl);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = openedUrl;
					return true;
				} catch (Exception e) {
				}

				// For the failure message, local URIs are shown shortened. If conversion
				// succeeded, the converted address is shown and recorded as lastUrl; otherwise the
				// original URI is shown.
				String message;
				if (UriUtils.isLocalUri(uri)) {
					message = getString(
							R.string.failed_to_open_url,
							UriUtils.shorten(UriUtils.toDisplayString(uri)));
				} else if (opened != null) {
					message = getString(
							R.string.failed_to_open_url,
							UriUtils.toDisplayString(opened));
					Toast.makeText(getApplicationContext(),
							message, Toast.LENGTH_SHORT)
							.show();
					lastUrl = openedUrl;
					return true;
				} else {
					message = getString(
							R.string.failed_to_open_url,
							UriUtils.toDisplayString(uri));
				}
				Toast.makeText(getApplicationContext(),
						message, Toast.LENGTH_SHORT)
						.show();
				lastUrl = url;
				return true;
			}

				// The bundled webkit asset directory URL is always left to the WebView.
				if ("file:///android_asset/webkit/".equals(url)) {
					return false;
				} else if ("about:blank".equalsIgnoreCase(url)) {
					uri = Uri.parse(lastUrl);
					if (uri != null) {
						scheme = uri.getScheme();
					} else {
						scheme = null;
					}
					boolean isEmbedded = false;
					if ("andromo".equals(scheme) || "tel".equals(scheme)
							|| "mailto".equals(scheme) || "geo".equals(scheme)
							|| "market".equals(scheme)
							|| "vnd.youtube".equals(scheme)
							|| "sms".equals(scheme)
							|| "smsto".equals(scheme)) {
						isEmbedded = true;
					}
					if (isEmbedded) {
						handleUrl(view, uri);
					} else {
						view.loadUrl(lastUrl);
					}
					return true;
				}

			lastUrl = url;

			return false;

		}

		/**
		 * Records the URI before trying the intent. An errorMsgId of 0 suppresses the toast when
		 * no activity can handle the intent.
		 */
		private boolean launchIntent(String action, Uri uri, int errorMsgId) {
			lastUrl = uri.toString();
			try {
				Intent i = new Intent(action, uri);
				startActivity(i);
				return true;
			} catch (Exception e) {
				if (errorMsgId != 0)
					Toast.makeText(getApplicationContext(), errorMsgId, Toast.LENGTH_SHORT).show();
			}

			return false;
		}

        public final void onLoadResource(WebView view, String url)
        {
        }

        public final void onPageFinished(WebView view, String url)
        {
            pageLoading = false;
            if(refreshItem != null)
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);

            // Flushes cookies after each page. This relies on CookieSyncManager.createInstance
            // having run in onCreate.
            CookieSyncManager.getInstance().sync();
            // Clearing history on the blank error page leaves back navigation nothing earlier to
            // return to.
            if(url.equals("about:blank"))
                view.clearHistory();
        }

        public final void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // currentUrl keeps the last real page. pageLoading and the expanded refresh item mark
            // the load until onPageFinished.
            if(!url.equals("about:blank"))
                currentUrl = url;
            pageLoading = true;
            refreshMenuIcon();
        }

        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            handleLoadError(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            handleLoadError(view, request.getUrl().toString());
        }

        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
        {
            // Returning true keeps the app process alive after the renderer dies. The destroyed
            // view becomes null, which onKeyDown, onOptionsItemSelected, onSaveInstanceState and
            // invokeWebViewMethod check for.
            if(webView != null)
            {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        public final WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            return handleUrl(view, request.getUrl());
        }

        public final boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // A null or empty URL is consumed without loading and recorded as lastUrl.
            if(url == null || url.equals(""))
            {
                lastUrl = url;
                return true;
            } else
            {
                return handleUrl(view, Uri.parse(url));
            }
        }

		private PageWebClient() {
		}

	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (themeStyle == -1) {
			themeStyle = AppConfig.getThemeStyle(this);
		}

		setToolbarTitle(R.string.Website653888_activity_title);

		CookieSyncManager.createInstance(this);

		webView = findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		if (geolocationEnabled)
			webView.getSettings().setGeolocationEnabled(true);
		webView.setWebViewClient(new PageWebClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath(
				"/data/data/" + this.getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// From Lollipop on, mixed HTTP content on HTTPS pages loads in compatibility mode, and
		// this view accepts third-party cookies.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView,
					true);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			webView.getSettings().setPluginState(
					WebSettings.PluginState.ON);
		}

		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// A download is offered to an app that views the URL with the given MIME type. If no such
		// app exists, the URL goes to FeatureFlags.openUrl instead.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					FeatureFlags.openUrl(webView.getContext(), url);
				}
			}
		});

		String navigationPage = "";
		Intent intent = getIntent();
		if (intent != null) {
			navigationPage = intent
					.getStringExtra("com.garrevik.app.forest.wallpapers.NAVIGATION_PAGE");
		}

		if (navigationPage != null && !navigationPage.equals("")) {
			webView.loadUrl("file:///android_asset/Website653888"
					+ navigationPage);
		} else {
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Website653888_webview_content));
			}
		}

		AdLoader.loadAd(
					this, findViewById(R.id.contentAdLayout),
					AdSettings.Position.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		// Kept for the page callbacks to expand and collapse. A load that is already running when
		// the menu is built is shown at once.
		refreshItem = menu.findItem(R.id.refresh);
		if (pageLoading)
			refreshMenuIcon();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return navigationHelper.isParentReachable(this, "material");
	}

	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website653888_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Website";
	}

	public void onDelayedAdLoad() {
	super.onDelayedAdLoad();
		AdLoader.loadAd(
					this, findViewById(R.id.contentAdLayout),
					AdSettings.Position.CONTENT);
	}

	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView's history first. It leaves the screen only when there is
		// nothing to go back to or the view is gone.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.refresh) {
			if (webView != null) {
				// currentUrl is preferred over reload because after an error the view holds
				// about:blank, and reload would only reload the blank page.
				if (currentUrl != null) {
					webView.loadUrl(currentUrl);
				} else {
					webView.reload();
				}
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the WebView and cookie syncing. Setting resumed to false stops load errors from
		// showing dialogs.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
			// Location is allowed only if the result array is non-empty and every entry is
			// granted. An empty array, as for an interrupted request, refuses it.
			boolean result = grantResults.length > 0;
			if (result) {
				for (int granted : grantResults) {
					if (granted != PackageManager.PERMISSION_GRANTED) {
						result = false;
						break;
					}
				}
			}
			geoCallback.invoke(geoOrigin, result, false);
			geoCallback = null;
			geoOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (webView != null) {
			// WebView history and page state are saved with the activity, and onCreate restores
			// them when no navigation page is given.
			webView.saveState(savedInstanceState);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
