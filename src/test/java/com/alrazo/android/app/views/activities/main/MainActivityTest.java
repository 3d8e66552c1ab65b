package com.alrazo.android.app.views.activities.main;

import static com.alrazo.android.app.TestSupport.idle;
import static com.alrazo.android.app.TestSupport.idleFor;
import static com.alrazo.android.app.TestSupport.preferences;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.*;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alrazo.android.app.R;
import com.alrazo.android.app.TestSupport;
import com.alrazo.android.app.views.activities.splash.SplashActivity;
import com.alrazo.android.app.views.fragments.webview.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String REGION_HOME = "http://m.shop.example/us";
    private static final String SHOP = REGION_HOME + "/m/shop", OFFICE = REGION_HOME + "/m/office";
    /**
     * Expected on gate loads and on pages reached through the web client, but not on pages loaded
     * from a deep link.
     */
    private static final String NAV = "?navLang=en-us";
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetWithStoredRegion();
    }

    private MainActivity start(Intent intent) {
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // One second lets the initial gate transaction finish, so current() finds a fragment.
        idleFor(1000);
        return main;
    }

    private static Intent link(String url) {
        // Uri.encode keeps the target's own ? and / inside the url parameter.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("alrazo://open?url=" + Uri.encode(url)));
    }

    private WebViewFragmentBase current() {
        // The fragment last added to the container, so after a transaction the helpers below
        // follow the new page.
        return (WebViewFragmentBase) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private WebView web() {
        return current().getView().findViewById(R.id.webView);
    }

    private ShadowWebView shadowWeb() {
        return shadowOf(web());
    }

    private CustomWebviewClient client() {
        return (CustomWebviewClient) shadowWeb().getWebViewClient();
    }

    private int stack() {
        return main.getSupportFragmentManager().getBackStackEntryCount();
    }

    private AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String msg(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    @Test
    public void mainScreenLoadsSavedGateWithLanguage() {
        // Each pass starts a fresh activity that reads the stored index: 2 gives shop, 1 office,
        // and 0 the domain root rather than REGION_HOME.
        int[] index = {2, 1, 0};
        String[] url = {SHOP, OFFICE, "http://m.shop.example/"};
        for (int i = 0; i < 3; i++) {
            preferences().putMainGateIndex(index[i]);
            start(new Intent());
            assertEquals(url[i] + NAV, shadowWeb().getLastLoadedUrl());
        }
    }

    @Test
    public void deepLinkOpensPageInItsFragment() {
        start(link(OFFICE + "/list"));
        assertEquals(OFFICE + "/list", shadowWeb().getLastLoadedUrl());
        // Container index 1 is the office gate's here.
        assertEquals(1, current().getContainerIndex());
        WebViewFragmentBase office = current();
        // A link to another gate replaces the fragment instead of loading into the office one.
        main.onNewIntent(link(SHOP + "/list"));
        idleFor(1000);
        assertNotSame(office, current());
        assertEquals(SHOP + "/list", shadowWeb().getLastLoadedUrl());
        // A detail link through SplashActivity ends with the detail page stacked once over the
        // showing gate.
        Robolectric.buildActivity(SplashActivity.class, link(SHOP + "/detail/7")).create();
        idleFor(1000);
        assertEquals(1, stack());
        assertEquals(SHOP + "/detail/7", shadowWeb().getLastLoadedUrl());
    }

    @Test
    public void popupPageLinkLoadsIntoShowingPopup() {
        start(new Intent());
        main.onNewIntent(link(OFFICE + "/popup/1"));
        idleFor(1000);
        WebViewFragmentBase popup = current();
        assertEquals(1, stack());
        main.onNewIntent(link(OFFICE + "/popup/2"));
        idleFor(1000);
        // A second popup link reuses the showing popup: the same fragment, still one stacked
        // entry, with the new URL loaded.
        assertSame(popup, current());
        assertEquals(1, stack());
        assertEquals(OFFICE + "/popup/2", shadowWeb().getLastLoadedUrl());
    }

    @Test
    public void pushMessageOkAsksPageToNavigate() {
        // The notification text becomes the dialog message, and the link is handed to the page on
        // OK instead of being loaded.
        start(new Intent().putExtra("notification", "Sale").putExtra("link", SHOP + "/x"));
        AlertDialog d = dialog();
        assertEquals("Sale", msg(d));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        String js = shadowWeb().getLastLoadedUrl();
        // The link reaches the page as the argument of window.onNavigateLinkUrlResponse, so the
        // page decides where to go.
        assertTrue(js, js.startsWith("javascript:window.onNavigateLinkUrlResponse(\""));
        assertTrue(js, js.endsWith(SHOP + "/x\")"));
    }

    @Test
    public void pageNavigation() {
        start(new Intent());
        WebViewFragmentBase shop = current();
        WebView webView = web();
        CustomWebviewClient client = client();
        // A URL within the current gate returns false: the WebView loads it itself and the
        // fragment stays.
        assertFalse(client.shouldOverrideUrlLoading(webView, SHOP + "/list"));
        idleFor(1000);
        assertSame(shop, current());
        String[] ext = {"http://other.example/p", "intent://scan/#Intent;scheme=zx;package=com.zx;end",
                "market://details?id=com.zx"};
        // Expected data of each started activity: the other host and market: open as given, and
        // the intent: URL falls back to a market search for its package, com.zx.
        String[] opened = {ext[0], "market://search?q=com.zx", ext[2]};
        for (int i = 0; i < 3; i++) {
            assertTrue(client.shouldOverrideUrlLoading(webView, ext[i]));
            idle();
            assertEquals(opened[i], shadowOf(main).getNextStartedActivity().getDataString());
        }
        List<View> popups = new ArrayList<>();
        // Collects the WebView of each GenerousWebViewFragment as its view is created, so the
        // popup can be checked without current().
        main.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager manager, Fragment fragment, View view, android.os.Bundle state) {
                if (fragment instanceof GenerousWebViewFragment) popups.add(view.findViewById(R.id.webView));
            }
        }, false);
        // A host with no factory here opens in a generous popup instead of another app.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://wx.tenpay.com/pay"));
        idleFor(1000);
        assertEquals("https://wx.tenpay.com/pay", shadowOf((WebView) popups.get(0)).getLastLoadedUrl());
        // A link to another gate switches fragments and loads the gate with the language query.
        assertTrue(client.shouldOverrideUrlLoading(webView, OFFICE));
        idleFor(1000);
        assertNotSame(shop, current());
        assertEquals(OFFICE + NAV, shadowWeb().getLastLoadedUrl());
        assertTrue(client().shouldOverrideUrlLoading(web(), OFFICE + "/detail/1"));
        idleFor(1000);
        assertTrue(client().shouldOverrideUrlLoading(web(), OFFICE + "/popup/2"));
        idleFor(1000);
        // Detail and then popup stack two pages, and the popup URL also gets NAV.
        assertEquals(2, stack());
        assertEquals(OFFICE + "/popup/2" + NAV, shadowWeb().getLastLoadedUrl());
        // With no active network, the client shows the network error dialog.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        client().shouldOverrideUrlLoading(web(), SHOP);
        assertEquals(main.getString(R.string.network_error), msg(dialog()));
    }

    @Test
    public void pageEvents() {
        start(new Intent());
        CustomWebviewClient client = client();
        WebView webView = web();
        View loading = current().getView().findViewById(R.id.loadingView);
        // The loading view shows on start and hides on finish; only finishing on the gate URL
        // itself clears history, not finishing on a detail page.
        client.onPageStarted(webView, SHOP, null);
        assertEquals(View.VISIBLE, loading.getVisibility());
        client.onPageFinished(webView, SHOP + "/detail/1");
        assertEquals(View.GONE, loading.getVisibility());
        assertFalse(shadowWeb().wasClearHistoryCalled());
        client.onPageFinished(webView, SHOP);
        assertTrue(shadowWeb().wasClearHistoryCalled());

        List<String> calls = new ArrayList<>();
        SslErrorHandler h = new SslErrorHandler() {
            public void proceed() { calls.add("proceed"); }
            public void cancel() { calls.add("cancel"); }
        };
        // Whichever button is pressed, the handler is cancelled and never proceeded, and
        // afterwards REGION_HOME is the last URL loaded.
        client.onReceivedSslError(webView, h, null);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        client.onReceivedSslError(webView, h, null);
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(List.of("cancel", "cancel"), calls);
        assertEquals(REGION_HOME, shadowWeb().getLastLoadedUrl());

        AlertDialog before = dialog();
        // An error on a request that is not for the main frame changes nothing: no new dialog and
        // no new load.
        client.onReceivedError(webView, request(false, SHOP), error());
        idle();
        assertSame(before, dialog());
        assertEquals(REGION_HOME, shadowWeb().getLastLoadedUrl());
        // A main-frame error shows the server error dialog and loads the stored error URL.
        client.onReceivedError(webView, request(true, SHOP), error());
        idle();
        AlertDialog serverError = dialog();
        assertEquals(main.getString(R.string.server_error), msg(serverError));
        assertEquals(preferences().getErrorUrl(), shadowWeb().getLastLoadedUrl());
        // Loading another URL first shows whether a failure of the error page itself reloads it;
        // it does not, and no second dialog appears.
        web().loadUrl("about:blank");
        client.onReceivedError(webView, request(true, preferences().getErrorUrl()), error());
        idle();
        assertSame(serverError, dialog());
        assertEquals("about:blank", shadowWeb().getLastLoadedUrl());
    }

    /**
     * Only the URL and the main-frame flag vary; the other answers are fixed.
     */
    private static WebResourceRequest request(boolean mainFrame, String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    private static WebResourceError error() {
        return new WebResourceError() {
            // Fixed code and description; the tests vary only the request.
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "refused"; }
        };
    }

    @Test
    public void backKey() {
        start(new Intent());
        WebViewFragmentBase shop = current();
        back();
        // Back does not navigate at once; it asks the page through the Android interface, and the
        // answer returns through onShouldHandleBackKeyResponse.
        assertEquals("javascript:window.Android.onShouldHandleBackKeyResponse(window.shouldHandleBackKey())",
                shadowWeb().getLastLoadedUrl());
        // Each pageSaysNo plays the page declining Back; the app then goes back in history if it
        // can, or else follows and clears a return URL to another gate, or else pops a stacked
        // page.
        shadowWeb().setCanGoBack(true);
        pageSaysNo();
        assertEquals(1, shadowWeb().getGoBackInvocations());
        shadowWeb().setCanGoBack(false);
        shop.setReturnUrl(OFFICE);
        pageSaysNo();
        assertNotSame(shop, current());
        assertNull(shop.getReturnUrl());
        main.loadNewUrl(OFFICE + "/detail/3");
        idleFor(1000);
        assertEquals(1, stack());
        pageSaysNo();
        assertEquals(0, stack());
        // With about:blank loaded, the first Back only shows the exit toast and the second
        // finishes the activity.
        web().loadUrl("about:blank");
        back();
        assertEquals(main.getString(R.string.common_msg_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back();
        assertTrue(main.isFinishing());
    }

    private void back() {
        // onKeyDown must return true, meaning the activity consumed Back.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle();
    }

    /**
     * Calls the interface method directly, as the page would under the name Android; the second of
     * looper time lets any transaction it starts finish.
     */
    private void pageSaysNo() {
        ((WebAppInterface) shadowWeb().getJavascriptInterface("Android")).onShouldHandleBackKeyResponse(false);
        idleFor(1000);
    }
}
