/*
 * Hosts the app's fragment-based browser shell. It maps URLs to fragment factories through
 * registered recognizers, picks a start page from a stored gate index, and drives navigation
 * through a view transaction manager. Deep-link intents, push-notification extras and calls from
 * web content all arrive here, and much of the navigation work is posted to a main-looper handler
 * so fragment transactions run on the UI thread. URLs that no recognizer accepts are handed to
 * other apps as intent or view URIs. Back presses go first to web history, then to a pending
 * return URL, then to popup closing or back-stack popping, with a timed double press to leave from
 * the gate page.
 */
package com.alrazo.android.app.views.activities.main;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.alrazo.android.app.R;
import com.alrazo.android.app.common.Consts;
import com.alrazo.android.app.enums.ViewTypes;
import com.alrazo.android.app.factories.AccountFragmentFactory;
import com.alrazo.android.app.factories.CustomFragmentFactory;
import com.alrazo.android.app.factories.GenerousWebFragmentFactory;
import com.alrazo.android.app.factories.HomeFragmentFactory;
import com.alrazo.android.app.factories.OfficeFragmentFactory;
import com.alrazo.android.app.factories.PopupPageFragmentFactory;
import com.alrazo.android.app.factories.SettingsFragmentFactory;
import com.alrazo.android.app.factories.ShopFragmentFactory;
import com.alrazo.android.app.factories.SubPageFragmentFactory;
import com.alrazo.android.app.interfaces.FragmentTransactionManager;
import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.interfaces.TransactionalFragment;
import com.alrazo.android.app.interfaces.TransactionalFragmentFactory;
import com.alrazo.android.app.interfaces.ViewTransactionImpl;
import com.alrazo.android.app.interfaces.WebviewContainer;
import com.alrazo.android.app.managers.TransactionalFragmentManager;
import com.alrazo.android.app.managers.ViewTransactionManager;
import com.alrazo.android.app.urlrecognizers.fragmentguiders.AccountPageUrlRecognizer;
import com.alrazo.android.app.urlrecognizers.fragmentguiders.HomePageUrlRecognizer;
import com.alrazo.android.app.urlrecognizers.fragmentguiders.OfficePageUrlRecognizer;
import com.alrazo.android.app.urlrecognizers.fragmentguiders.PopupPageUrlRecognizer;
import com.alrazo.android.app.urlrecognizers.fragmentguiders.ShopPageUrlRecognizer;
import com.alrazo.android.app.urlrecognizers.fragmentguiders.SimpleUrlRecognizer;
import com.alrazo.android.app.urlrecognizers.fragmentguiders.SubPageUrlRecognizer;
import com.alrazo.android.app.utils.DefaultAlertDialogHelper;
import com.alrazo.android.app.utils.PreferenceUtil;
import com.alrazo.android.app.views.activities.debug.DebugSettingsActivity;
import com.alrazo.android.app.views.activities.qr.ScanQrActivity;
import com.alrazo.android.app.views.fragments.setting.SettingFragment;
import com.alrazo.android.app.views.fragments.webview.GenerousWebViewFragment;

import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each fragment factory is built with this activity, which as NavigationManager receives requests
 * such as findTakerFor, handle, openPopupWindow and showSettings.
 */
public class MainActivity extends AppCompatActivity implements NavigationManager {

    /**
     * Followed by a package name, this prefix forms a store details URI.
     */
    public final static String GOOGLE_PLAY_STORE_PREFIX =
            "market://details?id=";
    /**
     * Together with INTENT_PROTOCOL_END, this marks the package part of an intent-scheme URI of
     * the form "#Intent;package=...;end;".
     */
    public final static String INTENT_PROTOCOL_INTENT = "#Intent;package=";
    public final static String INTENT_PROTOCOL_END = ";end;";
    /**
     * Assigned in onCreate, so getInstance returns null before the first onCreate and the most
     * recently created activity afterwards.
     */
    private static MainActivity mActivity;
    /**
     * URL-to-factory registry. registerFragments fills it in onCreate before the first lookup, so
     * lookups made earlier find nothing.
     */
    private final TransactionalFragmentManager fragmentManager = new TransactionalFragmentManager();
    /**
     * Bound to the main looper, so runnables posted from any thread run on the UI thread in the
     * order they were posted.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Created in onCreate. popBackStackIfPossible also casts it to ViewTransactionImpl to reach
     * its own fragment manager.
     */
    private FragmentTransactionManager viewTransactionManager;
    /**
     * Kept outside the recognizer registry, so popup fragments are only created through
     * openPopupWindow.
     */
    private GenerousWebFragmentFactory genwebFragmentFactory;
    /**
     * Set on the first back press at the gate page and cleared 2000 ms later. A second press while
     * it is set finishes the activity.
     */
    private boolean isPressDoubleBackToExit;

    private SettingsFragmentFactory settingsFragmentFactory;

    public static MainActivity getInstance() {
        return mActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AndroidX needs the fragment factory set before super.onCreate, because fragments
        // restored from savedInstanceState are instantiated during that call.
        getSupportFragmentManager().setFragmentFactory(new CustomFragmentFactory(this));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mainview);
        mActivity = this;

        // The notification dialog is built before the gate page exists. Its OK button only
        // navigates later, when the user taps it and a web container is current.
        checkForPushNotification();

        viewTransactionManager = new ViewTransactionManager(getSupportFragmentManager(), R.id.container);

        registerFragments();

        // Disabled so the first gate page appears without a transition. One of the two paths below
        // turns animation back on.
        viewTransactionManager.setAnimationEnabled(false);

        int mainGateIndex = PreferenceUtil.instance(this).getMainGateIndex();

        // Index 2 picks the shop URL, 1 the office URL, and any other value the domain root.
        String mainGateUrl = getMainGateUrl(mainGateIndex);
        // The same recognizer lookup used for every other URL decides which fragment type shows
        // the gate URL. The URL is loaded before go so the fragment has it when attached.
        TransactionalFragment mainGate = fragmentManager.getFragmentFactoryFor(mainGateUrl).create();
        if (mainGate instanceof WebviewContainer) {
            ((WebviewContainer) mainGate).loadUrl(mainGateUrl);
        }
        viewTransactionManager.go(mainGate);

        Uri intentUri = getIntent().getData();

        if (intentUri != null) {
            Log.d("Alrazo", "## scheme: " + intentUri.getScheme());
            Log.d("Alrazo", "## host: " + intentUri.getHost());

            final String url = intentUri.getQueryParameter("url");
            Log.d("Alrazo", "## query url: " + url);

            if (url != null) {
                final TransactionalFragmentFactory factory = fragmentManager.getFragmentFactoryFor(url);
                if (factory != null) {
                    // Posted so the deep-linked page is pushed after the gate transaction above,
                    // leaving the gate underneath it.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            TransactionalFragment fragment = factory.create();
                            if (fragment instanceof WebviewContainer) {
                                ((WebviewContainer) fragment).loadUrl(url);
                            }

                            viewTransactionManager.go(fragment);

                            // Animation is enabled only after the deep-linked page is shown, so
                            // neither the gate nor that page animates.
                            viewTransactionManager.setAnimationEnabled(true);
                        }
                    });
                    // Returning here skips the system animation-scale check, so a deep-link launch
                    // always ends with animation enabled.
                    return;
                }
            }
        }

        boolean shouldEnableAnimation = true;

        try {
            float animationDuration = Settings.System.getFloat(getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE);
            float transitionAnimation = Settings.System.getFloat(getContentResolver(), Settings.Global.TRANSITION_ANIMATION_SCALE);
            float systemAnimation = Settings.System.getFloat(getContentResolver(), Settings.Global.WINDOW_ANIMATION_SCALE);

            // Animation stays on only if all three system scales are positive. A value of 0 in any
            // of them, as when animations are turned off in developer options, disables it.
            shouldEnableAnimation = animationDuration > 0 && transitionAnimation > 0 && systemAnimation > 0;

        } catch (Settings.SettingNotFoundException e) {
            // If any setting is missing, shouldEnableAnimation keeps its default of true.
            e.printStackTrace();
        }

        // set animation
        viewTransactionManager.setAnimationEnabled(shouldEnableAnimation);
    }

    /**
     * Shows a dialog for a launch intent whose extras carry a "notification" message. An optional
     * "link" extra is forwarded to the current page when OK is tapped.
     */
    private void checkForPushNotification() {
        Intent intent = getIntent();
        if (intent != null) {
            final Bundle extra = intent.getExtras();

            if (extra != null && extra.containsKey("notification")) {
                String message = extra.getString("notification");

                if (message != null) {
                    // show dialog
                    AlertDialog.Builder builder = DefaultAlertDialogHelper.createAlertDialogBuilderWith(this, getString(R.string.app_name), message);

                    final String strUrl = extra.getString("link");

                    builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (strUrl != null && !strUrl.isEmpty()) {
                                requestNavigateLinkUrl(strUrl);
                            }
                            dialog.dismiss();
                        }
                    });

                    // A Cancel button is added only when there is a link to decline. Without a
                    // link, OK just dismisses the dialog.
                    if (strUrl != null && !strUrl.isEmpty()) {
                        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    }

                    AlertDialog dlg = builder.create();
                    dlg.show();
                }
            }
        }
    }

    /**
     * Builds the start URL and appends a navLang query parameter when the host belongs to the
     * app's domain.
     */
    private String getMainGateUrl(int gateIndex) {
        String result = Consts.URL_ALRAZO_DOMAIN();
        if (gateIndex == 2) {        //  Shop
            result = Consts.URL_ALRAZO_SHOP(PreferenceUtil.instance(this).getRegion());
        } else if (gateIndex == 1) {    //   Office
            result = Consts.URL_ALRAZO_OFFICE(PreferenceUtil.instance(this).getRegion());
        }

        Pattern regex = Pattern.compile("^(https?):\\/\\/([^:\\/\\s]+)(:([^\\/]*))?((\\/[^\\s/\\/]+)*)?\\/([^#\\s\\?]*)(\\?([^#\\s]*))?(#(\\w*))?$");
        Matcher rm = regex.matcher(result);

        if (rm.matches()) {
            String host = rm.group(2); // host
            // The host check is a substring test, so any host that contains ALRAZO_DOMAIN_ORIGIN
            // qualifies, including subdomains.
            if (host.contains(Consts.ALRAZO_DOMAIN_ORIGIN)) {
                // add query string for localization handling
                String localeString = PreferenceUtil.instance(this).getLocale();

                // append query string
                localeString = localeString.toLowerCase();
                if (!result.contains("?")) {
                    result = result + "?navLang=" + localeString;
                } else {
                    result = result + "&navLang=" + localeString;
                }
            }
        }

        Log.e("MainActivity", result + " " + gateIndex);

        return result;
    }

    /**
     * Handles intents delivered to the running activity. A data URI with a "url" parameter
     * navigates directly, while an intent with no data forwards its "link" extra to the current
     * page, which may be null.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Uri intentUri = intent.getData();

        if (intentUri != null) {
            Log.d("Alrazo", "## scheme: " + intentUri.getScheme());
            Log.d("Alrazo", "## host: " + intentUri.getHost());

            String url = intentUri.getQueryParameter("url");
            Log.d("Alrazo", "## query url: " + url);

            if (url != null) {
                loadNewUrl(url);
            }
        } else {
            if(intent.getExtras() != null) {
                requestNavigateLinkUrl(intent.getExtras().getString("link"));
            }
        }
    }

    /**
     * Navigates to url without posting, so it must be called on the UI thread. It does nothing
     * when no recognizer matches.
     */
    public void loadNewUrl(final String url) {
        TransactionalFragmentFactory fragmentFactory = fragmentManager.getFragmentFactoryFor(url);

        if (fragmentFactory != null) {
            final TransactionalFragment fragment = fragmentFactory.create();
            WebviewContainer currentWebview = getCurrentWebview();

            // When both the shown page and the new one are generic web fragments, the current view
            // is reused and the freshly created fragment is dropped, so no new page is pushed.
            if (currentWebview != null && currentWebview instanceof GenerousWebViewFragment && fragment instanceof GenerousWebViewFragment) {
                currentWebview.loadUrl(url);
                return;
            }

            // This case covers a factory that hands back the fragment already on screen. Pushing
            // it again is avoided and only its URL changes.
            if (fragment.equals(currentWebview)) {
                if (fragment instanceof WebviewContainer) {
                    ((WebviewContainer) fragment).loadUrl(url);
                }
                return;
            }

            if (fragment instanceof WebviewContainer) {
                WebviewContainer container = (WebviewContainer) fragment;
                container.loadUrl(url);
            }

            viewTransactionManager.go(fragment);
        }
    }

    /**
     * Sends linkUrl to the current page by calling window.onNavigateLinkUrlResponse. A null link
     * is passed as the JS value null. Nothing happens when no web container is current.
     */
    public void requestNavigateLinkUrl(String linkUrl) {
        try {
            Log.e("MainActivity", "requestNavigateLinkUrl = " + linkUrl);
            WebviewContainer container = getCurrentWebview();
            if (container != null) {
                // The argument is escaped into a quoted JS string literal because it is spliced
                // into a javascript: URL and runs as script.
                container.loadUrl("javascript:window.onNavigateLinkUrlResponse(" + (linkUrl == null ? "null" : toJsStringLiteral(linkUrl)) + ")");
            }
        } catch (Exception e) {
            Log.e("Alrazo", e.getMessage());
        }
    }

    private static String toJsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        sb.append('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Control characters, quotes, backslash, '<', '>' and U+2028/U+2029 could end or break
            // the literal. '%' is escaped so that URL percent-decoding of the javascript: URL
            // cannot turn the text into other characters.
            if (c < 0x20 || c == 0x7f || c == '"' || c == '\'' || c == '\\' || c == '%'
                    || c == '<' || c == '>' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
        return sb.toString();
    }

    /**
     * Registers each recognizer paired with the factory that builds its page type.
     * SimpleUrlRecognizer is registered last and also maps to the home factory.
     */
    private void registerFragments() {
        fragmentManager.register(new AccountPageUrlRecognizer(new AccountFragmentFactory(this)));

        fragmentManager.register(new PopupPageUrlRecognizer(new PopupPageFragmentFactory(this)));

        fragmentManager.register(new OfficePageUrlRecognizer(new OfficeFragmentFactory(this)));

        fragmentManager.register(new ShopPageUrlRecognizer(new ShopFragmentFactory(this)));

        fragmentManager.register(new HomePageUrlRecognizer(new HomeFragmentFactory(this)));

        fragmentManager.register(new SubPageUrlRecognizer(new SubPageFragmentFactory(this)));

        fragmentManager.register(new SimpleUrlRecognizer(new HomeFragmentFactory(this)));

        // The popup factory is created here but not registered, so recognizer lookups never return
        // it.
        genwebFragmentFactory = new GenerousWebFragmentFactory(this);
    }

    /**
     * Returns the current fragment as a WebviewContainer, or null when none is shown or it is not
     * a web container.
     */
    private WebviewContainer getCurrentWebview() {
        TransactionalFragment fragment = viewTransactionManager.getCurrentFragment();

        if (fragment instanceof WebviewContainer)
        {
            return (WebviewContainer)fragment;
        }

        return null;
    }

    @Override
    public void handleBackKey() {
        // Posted so back handling triggered from outside the UI thread, such as from page script,
        // runs on the main looper.
        mHandler.post(()->processBackKey());
    }

    private void processBackKey() {
        // Back presses are ignored during a transition so a pop cannot interleave with a running
        // transaction.
        if (ViewTransactionManager.IsAnimating) {
            return;
        }

        WebviewContainer webContainer = getCurrentWebview();

        // In-page history takes priority. Only when the page cannot go back does the native stack
        // come into play.
        if (webContainer != null && webContainer.canGoBack()) {
            webContainer.goBack();
        } else {
            TransactionalFragment fragment = viewTransactionManager.getCurrentFragment();

            boolean needToClosePopup = false;

            if (fragment instanceof WebviewContainer) {
                WebviewContainer container = (WebviewContainer) fragment;

                // A return URL set by openPopupWindow turns this back press into navigation to
                // that URL. It is cleared so the next back press falls through.
                String returnUrl = container.getReturnUrl();

                if (returnUrl != null && !"".equals(returnUrl)) {
                    findTakerFor(returnUrl);
                    container.setReturnUrl(null);
                    return;
                } else {
                    needToClosePopup = true;
                }
            }

            // The gate page is never popped. The first press shows a toast and arms the flag, and
            // a second press within 2000 ms finishes the activity.
            if (fragment.getViewType() == ViewTypes.GATE) {
                if (isPressDoubleBackToExit) {
                    super.finish(); // Exit the app
                }

                this.isPressDoubleBackToExit = true;

                Toast.makeText(this, R.string.common_msg_exit, Toast.LENGTH_SHORT).show();

                // This handler is created on the thread running processBackKey, which is the main
                // thread when the call comes through handleBackKey or onKeyDown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isPressDoubleBackToExit = false; // After 2 seconds, the flag is set to false
                    }
                }, 2000);
            } else {
                // A web page without a return URL is treated as a popup and asked to close itself.
                // Other fragments are popped from the stack.
                if (needToClosePopup) {
                    webContainer.requestToClosePopup();
                } else {
                    popBackStackIfPossible();
                }
            }
        }
    }


    /**
     * Always returns true, so onKeyDown consumes every back key. Pages on the app's own domain,
     * over http or https, get the key first through their container, while other pages and non-web
     * fragments are handled natively.
     */
    protected boolean onBackKeyPressed() {
        if (ViewTransactionManager.IsAnimating) {
            return true;
        }

        WebviewContainer webContainer = getCurrentWebview();

        if (webContainer != null) {
            String url = webContainer.getUrl();

            if (url != null && (url.startsWith(Consts.URL_ALRAZO_DOMAIN) || (url.startsWith(Consts.URL_SECURE_ALRAZO_DOMAIN)))) {
                webContainer.handleBackKey();
            } else {
                processBackKey();
            }
        } else {
            popBackStackIfPossible();
        }
        return true;
    }

    /**
     * Disposes the current fragment and pops it when the activity's support fragment manager has
     * entries. Otherwise it pops through the transaction manager's own fragment manager, but only
     * for the settings page. Any exception, including a failed cast, is printed and ignored.
     */
    private void popBackStackIfPossible() {
        try {
            // Requires the transaction manager to also implement ViewTransactionImpl. A
            // ClassCastException here lands in the catch below.
            ViewTransactionImpl impl = (ViewTransactionImpl) viewTransactionManager;
            androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();

            // Dispose runs before the pop so the fragment can release its resources while it is
            // still current.
            if (fragmentManager.getBackStackEntryCount() > 0) {
                TransactionalFragment fragment = viewTransactionManager.getCurrentFragment();

                if (fragment != null) {
                    fragment.Dispose();
                }

                viewTransactionManager.popBackStack();
            } else {
                // Back-stack entries can sit in the transaction manager's own fragment manager
                // rather than the activity's. Here only a current SettingFragment is popped.
                if (impl.getFragmentManager().getBackStackEntryCount() > 0) {
                    if (viewTransactionManager.getCurrentFragment().getSelf() instanceof SettingFragment) {
                        popBackStack();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void popBackStack() {
        viewTransactionManager.popBackStack();
    }

    private void loadUrl(String url) {
        WebviewContainer webContainer = getCurrentWebview();
        if (webContainer != null) {
            webContainer.loadUrl(url);
        }
    }

    private void goToDebugSettingsActivity() {
        Intent intent = new Intent(this, DebugSettingsActivity.class);
        startActivityForResult(intent, 1);
    }

    /**
     * The menu key is swallowed. The back key falls through to default only if onBackKeyPressed
     * returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                return true;
            case KeyEvent.KEYCODE_BACK:
                if (onBackKeyPressed()) {
                    return true;
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Posts the lookup so callers on other threads are safe. A URL a recognizer accepts opens
     * internally, and any other URL goes to callExternalApp.
     */
    @Override
    public void findTakerFor(final String url) {
        Log.d("Alrazo", "findTakerFor() called...: " + url);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Encoding to UTF-8 and decoding back gives an equal string for well-formed
                    // text.
                    String newurl = new String(url.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);

                    // canHandle posts another runnable, so internal navigation happens on a later
                    // turn of the main looper than this check.
                    if (!canHandle(newurl)) {
                        callExternalApp(newurl);
                    }
                } catch (Exception e) {
                    Log.i("Alrazo", e.getMessage());
                }
            }
        });
    }

    /**
     * Returns true when an activity was started, or when a store page was opened for a missing
     * app's package. It returns false on a parse failure, on an intent URL with no package, or on
     * any caught failure.
     */
    @Override
    public boolean callExternalApp(String externalUrl)
    {
        Intent myIntent;
        Intent myIntent2;
        boolean rs = false;

        try
        {
            try
            {
                // URI_INTENT_SCHEME accepts both "intent:" URIs with #Intent;...;end extras and
                // ordinary URIs, which become ACTION_VIEW intents with that data.
                myIntent = Intent.parseUri(externalUrl, Intent.URI_INTENT_SCHEME);
                Log.e("Alrazo", "scheme: " + myIntent.getScheme());
                Log.e("Alrazo", "data: " + myIntent.getDataString());
            }
            catch (URISyntaxException e)
            {
                Log.e("Alrazo", e.getMessage());
                return false;
            }

            try
            {
                if (externalUrl.startsWith("intent"))
                {
                    // resolveActivity returns null when no installed app handles the intent. In
                    // that case the user is sent to the store for the intent's package.
                    if (getPackageManager().resolveActivity(myIntent, 0) == null)
                    {
                        String packagename = myIntent.getPackage();

                        if (packagename != null)
                        {
                            try
                            {
                                myIntent2 = new Intent(Intent.ACTION_VIEW);
                                // Tries the market: scheme first, and if no store app handles it,
                                // falls back to the web store details page.
                                myIntent2.setData(Uri.parse("market://search?q=" + packagename));
                                startActivity(myIntent2);
                            }
                            catch (android.content.ActivityNotFoundException e2)
                            {
                                myIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packagename));
                                myIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(myIntent2);
                            }
                        }
                        else
                        {
                            return false;
                        }
                    }
                    else
                    {
                        // BROWSABLE limits targets to activities that accept links from browsers.
                        // Clearing the component and selector stops the URI from naming a specific
                        // component directly.
                        myIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        myIntent.setComponent(null);
                        myIntent.setSelector(null);

                        try
                        {
                            // A request code of -1 asks for no result. startActivityIfNeeded
                            // returns false when this activity would itself be the target, so
                            // nothing is started.
                            rs = startActivityIfNeeded(myIntent, -1);
                            return rs;
                        }
                        catch (ActivityNotFoundException e)
                        {
                            Log.e("Alrazo", e.getMessage());
                            return false;
                        }
                    }
                }
                else
                {
                    // Non-intent URLs are opened with a plain ACTION_VIEW, such as a browser for
                    // http links.
                    myIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl));
                    startActivity(myIntent2);
                }
                // This is also reached after opening the store, so a missing app still counts as
                // handled.
                rs = true;
            } catch (ActivityNotFoundException e) {
                Log.e("Alrazo", e.getMessage());
            }
        }
        catch (Exception e)
        {
            // Any other exception is logged and rs stays false.
            Log.e("Alrazo", e.getMessage());
        }
        return rs;
    }

    @Override
    public TransactionalFragmentFactory getFragmentFactoryFor(String url) {
        return fragmentManager.getFragmentFactoryFor(url);
    }

    /**
     * Posted to the UI thread. The URL is loaded before go so the fragment has it when it
     * attaches.
     */
    @Override
    public void handle(final String url, final TransactionalFragmentFactory factory) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                TransactionalFragment fragment = factory.create();

                if (fragment instanceof WebviewContainer) {
                    ((WebviewContainer) fragment).loadUrl(url);
                }

                viewTransactionManager.go(fragment);
            }
        });
    }

    /**
     * Same as the factory overload, but it pushes a fragment the caller already holds.
     */
    @Override
    public void handle(final String url, final TransactionalFragment fragment) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment instanceof WebviewContainer) {
                    ((WebviewContainer) fragment).loadUrl(url);
                }

                viewTransactionManager.go(fragment);
            }
        });
    }

    /**
     * Returns true at once when a recognizer matches. The actual navigation is posted, so it runs
     * after this method returns.
     */
    private boolean canHandle(final String url) {
        final TransactionalFragmentFactory certainFragmentFactory = fragmentManager.getFragmentFactoryFor(url);

        boolean canHandle = (certainFragmentFactory != null);

        if (canHandle) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    TransactionalFragment fragment = certainFragmentFactory.create();

                    if (fragment instanceof WebviewContainer) {
                        ((WebviewContainer) fragment).loadUrl(url);
                    }

                    viewTransactionManager.go(fragment);
                }
            });
        }

        return canHandle;
    }

    /**
     * The settings page is built through the support fragment manager's factory, the one set in
     * onCreate, so it is constructed the same way as restored fragments.
     */
    @Override
    public void showSettings() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                SettingFragment fragment =
                        (SettingFragment) getSupportFragmentManager()
                                .getFragmentFactory()
                                .instantiate(
                                        getClassLoader(),
                                        SettingFragment.class.getName());

                viewTransactionManager.go(fragment);
            }
        });
    }

    /**
     * Shows url in a generic web fragment with a title. returnUrl is stored so that a later back
     * press navigates to it instead of closing the popup.
     */
    @Override
    public void openPopupWindow(final String title, final String url, final String returnUrl) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                TransactionalFragment fragment = genwebFragmentFactory.create();

                if (fragment instanceof WebviewContainer) {
                    WebviewContainer container = (WebviewContainer) fragment;
                    container.loadUrl(url);
                    container.setReturnUrl(returnUrl);
                    container.setTitleForPopupWindow(title);
                }

                viewTransactionManager.go(fragment);
            }
        });
    }

    /**
     * Posted so the transaction manager's pending check runs on the UI thread after any
     * transactions already queued.
     */
    @Override
    public void checkForPendingFragment() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                viewTransactionManager.checkForPendingFragment();
            }
        });
    }

    /**
     * Hands the given url over to an external app.
     * @param url the url to open; ignored when null
     */
    @Override
    public void tryToOpen(final String url) {

        if (url == null) return;

        // Unlike findTakerFor, this skips the recognizer check, so even URLs the app could show
        // internally go to callExternalApp.
        mHandler.post(() -> {
            try {
                String newurl = new String(url.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);

                callExternalApp(newurl);
            } catch (Exception e) {
                Log.i("Alrazo", e.getMessage());
            }
        });
    }

    /**
     * finishAffinity closes this task's activities, and System.exit(0) then ends the process.
     */
    @Override
    public void onCloseApp() {
        ActivityCompat.finishAffinity(this);
        System.exit(0);
    }

    /**
     * Stores that the user accepted the usage agreement.
     */
    @Override
    public void onSaveAppUsageAgreement() {
        PreferenceUtil.instance(this).putHasUsageAgreement(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Delegates to the URL registry.
     */
    @Override
    public void resetFragments() {
        fragmentManager.resetFragments();
    }

    /**
     * Results for request codes 1 (debug settings) and 1000 (QR scan) reach here and are only
     * passed to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts the QR scanner with request code 1000. It uses the static instance as context, so it
     * relies on onCreate having run.
     */
    public void callOpenQrCamera() {
        Intent intent = new Intent(mActivity, ScanQrActivity.class);
        startActivityForResult(intent, 1000);
    }

}
