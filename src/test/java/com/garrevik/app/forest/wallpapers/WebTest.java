/*
 * Tests the WebView activity Website653888: which page it loads, how the refresh item follows page
 * loading, how Back walks history, how links of each kind are routed, and what happens on load
 * errors, geolocation prompts and downloads. openFromLauncher builds the activity and reads the
 * installed WebViewClient from the WebView's shadow, so the tests call its callbacks directly
 * instead of loading real pages. routed asserts that a URL is taken away from the WebView and
 * returns the activity it started, if any. checkActivities makes startActivity fail for intents
 * that nothing resolves, which drives the branches for links no app can take.
 */
package com.garrevik.app.forest.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebTest {
    /**
     * The start page, as a file URL into the app's assets.
     */
    private static final String START = "file:///android_asset/Website653888/index.html";

    private ActivityController<Website653888> controller;
    private Website653888 web;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void openFromLauncher() throws Exception {
        // Reset as in the other test classes, so no Glide work from an earlier test runs into this
        // one.
        TestSupport.resetGlide();
        controller = Robolectric.buildActivity(Website653888.class).setup();
        web = controller.get();
        webView = web.findViewById(R.id.webView1);
        // The client the activity installed, so its callbacks can be called by hand.
        client = shadowOf(webView).getWebViewClient();
    }

    private Intent routed(String url) {
        // True means the WebView does not load the URL itself.
        assertTrue(client.shouldOverrideUrlLoading(webView, url));
        // Null when nothing was started; the test of an empty URL relies on this.
        return shadowOf(web).getNextStartedActivity();
    }

    private static void checkActivities() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @Test
    public void loadsTheStartPageANamedAssetPageOrTheRestoredState() {
        assertEquals("About", web.getSupportActionBar().getTitle());
        assertEquals(START, shadowOf(webView).getLastLoadedUrl());

        Intent intent = new Intent(web, Website653888.class)
                .putExtra("com.garrevik.app.forest.wallpapers.NAVIGATION_PAGE", "/page.html");
        Website653888 page = Robolectric.buildActivity(Website653888.class, intent).setup().get();
        assertEquals("file:///android_asset/Website653888/page.html",
                shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());

        // The saved state must carry this history entry over to the new activity, which then loads
        // it instead of START.
        shadowOf(webView).pushEntryToHistory("https://example.com/credits");
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // setup(state) hands the bundle to onCreate as saved instance state.
        Website653888 restored = Robolectric.buildActivity(Website653888.class).setup(state).get();
        assertEquals("https://example.com/credits", shadowOf((WebView) restored.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void refreshShowsTheLoadingIndicatorAndBackWalksTheHistory() {
        MenuItem refresh = shadowOf(web).getOptionsMenu().findItem(R.id.refresh);
        // Page start expands the refresh action view as the loading indicator, and page finish
        // collapses it again.
        client.onPageStarted(webView, "https://example.com/", null);
        assertTrue(refresh.isActionViewExpanded());
        client.onPageFinished(webView, "https://example.com/");
        assertFalse(refresh.isActionViewExpanded());

        // Refresh reloads the page last started.
        web.onOptionsItemSelected(refresh);
        assertEquals("https://example.com/", shadowOf(webView).getLastLoadedUrl());

        ShadowWebView shadow = shadowOf(webView);
        shadow.pushEntryToHistory("https://example.com/a");
        shadow.pushEntryToHistory("https://example.com/b");
        // With history behind it, Back is consumed and calls goBack exactly once.
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadow.getGoBackInvocations());

        // Once the page's renderer is gone, Back goes to the activity.
        assertTrue(client.onRenderProcessGone(webView, null));
        // Back is still reported as handled, but goBack is not called again: the count stays at 1.
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadow.getGoBackInvocations());
    }

    @Test
    public void linksOfOtherKindsGoToOtherApps() {
        // Spaces, brackets and dashes are stripped, leaving the + and the digits.
        Intent dial = routed("tel:+1 (555) 010-9999");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+15550109999", dial.getData().getSchemeSpecificPart());

        // The query is cut off the sms URI, and its decoded body goes into sms_body.
        Intent sms = routed("sms:5550100?body=Hello%20there");
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("sms:5550100"), sms.getData());
        assertEquals("Hello there", sms.getStringExtra("sms_body"));

        // These schemes are handed out unchanged, each as ACTION_VIEW.
        for (String url : new String[] { "mailto:a@example.com", "geo:0,0?q=forest", "market://details?id=x", "vnd.youtube:abc" }) {
            Intent view = routed(url);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getData().toString());
        }

        // The app's pages and web pages stay in the WebView; about:blank resumes the last URL.
        assertFalse(client.shouldOverrideUrlLoading(webView, START));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/"));
        // No page was started in this test, so the URL resumed is the last one that
        // shouldOverrideUrlLoading let through.
        assertTrue(client.shouldOverrideUrlLoading(webView, "about:blank"));
        assertEquals("https://example.com/", shadowOf(webView).getLastLoadedUrl());
        // An empty URL is swallowed.
        assertNull(routed(""));
    }

    @Test
    public void linksNoAppCanTakeShowTheirToast() {
        // From here on, startActivity throws for unresolved intents, so each link reaches its
        // toast.
        checkActivities();

        routed("mailto:a@example.com");
        // Email links get a message of their own.
        assertEquals("No email app is set up.", ShadowToast.getTextOfLatestToast());
        routed("sms:5550100");
        assertEquals("No app found to open this link.", ShadowToast.getTextOfLatestToast());
        routed("andromo://page");
        // For other links, the message ends with the URL itself.
        assertEquals("Unable to open andromo://page", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLoadErrorOfThePageShowsTheDialogWhoseRetryReloads() {
        String page = "https://example.com/news";
        // Starting the page records it as the URL whose errors count.
        client.onPageStarted(webView, page, null);

        // An error for another URL, such as a resource on the page, shows no dialog.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://example.com/ad.png");
        assertNull(ShadowDialog.getLatestDialog());

        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", page);
        // The failed page is replaced by about:blank, and the dialog is shown.
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Retry reloads the page recorded at start, once the looper has run the click's posted
        // work.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void geolocationIsDeniedAndDownloadsGoToAnAppOrTheBrowser() {
        // Both values start true, so the asserts prove the callback ran with false for both allow
        // and retain.
        boolean[] answer = { true, true };
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com",
                (origin, allow, retain) -> {
                    answer[0] = allow;
                    answer[1] = retain;
                });
        assertFalse(answer[0]);
        assertFalse(answer[1]);

        String file = "https://example.com/forest.pdf";
        // The intent carries the reported mime type, application/pdf, so an app for that type is
        // chosen.
        shadowOf(webView).getDownloadListener().onDownloadStart(file, "agent", "", "application/pdf", 10);
        Intent download = shadowOf(web).getNextStartedActivity();
        assertEquals("application/pdf", download.getType());

        // No app for the type: the URL is opened instead.
        checkActivities();
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter pages = new IntentFilter(Intent.ACTION_VIEW);
        pages.addDataScheme("https");
        pages.addCategory(Intent.CATEGORY_DEFAULT);
        // An https VIEW activity with the default category, so only the plain URL fallback can
        // resolve.
        shadowOf(web.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(web.getPackageManager()).addIntentFilterForActivity(browser, pages);
        shadowOf(webView).getDownloadListener().onDownloadStart(file, "agent", "", "application/pdf", 10);
        Intent opened = shadowOf(web).getNextStartedActivity();
        assertEquals(Uri.parse(file), opened.getData());
        // The fallback opens the URL with no type, so it matches by scheme alone.
        assertNull(opened.getType());
    }
}
