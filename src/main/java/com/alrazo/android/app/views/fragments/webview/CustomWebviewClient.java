/*
 * Decides, URL by URL, whether a web view inside a container fragment loads a page itself or a
 * navigation manager takes it over, and it tracks page loads and errors. shouldOverrideUrlLoading
 * does several things before routing. It sets zoom for product pages, shows an offline alert, and
 * adds the saved language to app-domain URLs. It then asks the container's UrlRecognizer or the
 * manager's fragment factories who handles the link. Page start and finish toggle the container's
 * loading bar. A main-frame error shows a retry dialog and loads a stored error page. Localized
 * texts come from preferences under keys shaped name@locale, falling back to string resources or
 * built-in English.
 */
package com.alrazo.android.app.views.fragments.webview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.alrazo.android.app.R;
import com.alrazo.android.app.common.Consts;
import com.alrazo.android.app.enums.ViewTypes;
import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.interfaces.TransactionalFragment;
import com.alrazo.android.app.interfaces.TransactionalFragmentFactory;
import com.alrazo.android.app.interfaces.UrlRecognizer;
import com.alrazo.android.app.interfaces.WebviewContainer;
import com.alrazo.android.app.utils.DefaultAlertDialogHelper;
import com.alrazo.android.app.utils.NetworkHelper;
import com.alrazo.android.app.utils.PreferenceUtil;
import com.alrazo.android.app.views.activities.main.MainActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomWebviewClient extends WebViewClient {
    /**
     * Weak references keep this client from holding the container and manager alive. get() returns
     * null once either has been collected.
     */
    protected final WeakReference<WebviewContainer> webViewContainerRef;
    protected final WeakReference<NavigationManager> navigationManagerRef;

    public CustomWebviewClient(WebviewContainer container, NavigationManager navigationManager) {
        webViewContainerRef = new WeakReference<>(container);
        navigationManagerRef = new WeakReference<>(navigationManager);
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        super.onReceivedLoginRequest(view, realm, account, args);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Per the WebViewClient contract, true means the web view does not load the URL itself.
        boolean shouldOverride = true;

        Log.d(this.getClass().getSimpleName(), "url: " + url);

        // This payment host opens in a popup through the manager and skips every later step,
        // including the network check.
        if (url.startsWith("https://wx.tenpay.com")) {
            navigationManagerRef.get().openPopupWindow("requestToClosePopup", url, "");
            return true;
        }

        // Product pages get zoom and a wide viewport, and every other URL turns them off. The
        // settings therefore follow the last URL that passed through here.
        if(url.contains("/m/shop/products")){
            view.getSettings().setSupportZoom(true);
            view.getSettings().setBuiltInZoomControls(true);
            view.getSettings().setLoadWithOverviewMode(true);
            view.getSettings().setUseWideViewPort(true);
        } else {
            view.getSettings().setSupportZoom(false);
            view.getSettings().setBuiltInZoomControls(false);
            view.getSettings().setLoadWithOverviewMode(false);
            view.getSettings().setUseWideViewPort(false);
        }

        Context myContext = webViewContainerRef.get().getSelf().getActivity();
        boolean is_network_available = NetworkHelper.IsNetworkAvailable(myContext);
        // When offline, the alert is shown and shouldOverride stays true, so the web view loads
        // nothing. The retry button only closes the dialog.
        if(!is_network_available){
            String locale = PreferenceUtil.instance(myContext).getLocale();
            String common_info = myContext.getString(R.string.common_info);
            String network_error = myContext.getString(R.string.network_error);
            // For locale "en", the stored texts are read under "common_info@en" and
            // "network_error@en". Without a stored value, the resource string stays.
            if(locale != null){
                if(PreferenceUtil.instance(myContext).isExist("common_info@" + locale) != null){
                    common_info = PreferenceUtil.instance(myContext).isExist("common_info@" + locale);
                }
                if(PreferenceUtil.instance(myContext).isExist("network_error@" + locale) != null){
                    network_error = PreferenceUtil.instance(myContext).isExist("network_error@" + locale);
                }
            }
            AlertDialog.Builder builder = DefaultAlertDialogHelper.createAlertDialogBuilderWith(myContext, common_info, network_error);
            builder.setPositiveButton(R.string.common_retry, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {

            WebviewContainer container = webViewContainerRef.get();
            ViewTypes viewType = container.getViewType();

            String URL_CHECK_REGEX = "^(https?):\\/\\/([^:\\/\\s]+)(:([^\\/]*))?((\\/[^\\s/\\/]+)*)?\\/([^#\\s\\?]*)(\\?([^#\\s]*))?(#(\\w*))?$";
            Pattern URL_CHECK_PATTERN = Pattern.compile(URL_CHECK_REGEX);

            Matcher m = URL_CHECK_PATTERN.matcher(url);
            // For an app-domain URL, a saved locale of "EN" turns ".../page" into
            // ".../page?navLang=en" and ".../page?x=1" into ".../page?x=1&navLang=en".
            if(m.matches() && m.group(2).contains(Consts.ALRAZO_DOMAIN_ORIGIN)) {
                MainActivity mainActivity = MainActivity.getInstance();
                String language = PreferenceUtil.instance(mainActivity).getLocale();
                String navLang = language.toLowerCase();
                if(!url.contains("?")) {
                    url += "?navLang=" + navLang;
                } else {
                    url += "&navLang=" + navLang;
                }
            }

            // Set when the current container keeps the URL, which leads to letting the web view
            // load it.
            boolean isAlreadyHandled = false;
            // true when the url was handed to the navigation manager
            boolean isPassedOn = false;
            Log.d("CustomerWebViewClient", "shouldOverride, url =" + url);

            //새로새 띄워야 하는 경우
            if(viewType == ViewTypes.GATE) {
                // The recognizer is asked first only when it opts in through
                // shouldCheckMyselfFirst. Otherwise the manager's factory for the URL builds a
                // fragment. If that fragment equals this container, the page stays here; if not,
                // the manager shows the new fragment.
                UrlRecognizer urlRecognizer = container.getUrlRecognizer();
                isAlreadyHandled = (urlRecognizer!= null && urlRecognizer.shouldCheckMyselfFirst()) && urlRecognizer.canHandle(url);

                if(!isAlreadyHandled) {
                    TransactionalFragmentFactory fragmentFactory = navigationManagerRef.get().getFragmentFactoryFor(url);
                    if (fragmentFactory != null) {
                        TransactionalFragment newFragment = fragmentFactory.create();
                        isAlreadyHandled = newFragment.equals(container);
                        if(!isAlreadyHandled) {
                            navigationManagerRef.get().handle(url, newFragment);
                            isPassedOn = true;
                        }
                    }
                }

            } // 새로 안띄워야 하는 경우

            else {
                // Other view types ask the recognizer directly. A URL it accepts stays here and
                // shows the tab bar. Any other URL goes to findTakerFor and counts as passed on,
                // even when the manager reference is empty.
                UrlRecognizer urlRecognizer = container.getUrlRecognizer();
                isAlreadyHandled = urlRecognizer.canHandle(url);
                isPassedOn = false;

                if(isAlreadyHandled) {
                    setTapBarVisible();
                } else {
                    if (navigationManagerRef != null && navigationManagerRef.get() != null)
                        navigationManagerRef.get().findTakerFor(url);
                    isPassedOn = true;
                }
            }

            // Outcomes: kept here gives false so the web view loads it; passed on gives true;
            // neither calls tryToOpen and keeps true.
            if(!isAlreadyHandled && !isPassedOn){
                Log.d("UK", "shouldOverride == false");
                Log.d("UK", "url: " + url);
                navigationManagerRef.get().tryToOpen(url);
            } else {
                shouldOverride = isPassedOn;
            }

            // Only URLs the web view loads itself are recorded, and the recorded value includes
            // any navLang suffix added above.
            if(!shouldOverride){
                container.setLastLoadedUrl(url);
            }
        }
        Log.d("CustomerWebViewClient", "shouldOverride == " + (shouldOverride == true ? "true" : "false") + ", url =" + url);
        return shouldOverride;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Repeats the offline alert from shouldOverrideUrlLoading, then stops the load that
        // already began. The loading bar is still made visible below in that case.
        Context myContext = webViewContainerRef.get().getSelf().getActivity();

        boolean is_network_available = NetworkHelper.IsNetworkAvailable(myContext);
        if(!is_network_available){
            String locale = PreferenceUtil.instance(myContext).getLocale();
            String common_info = myContext.getString(R.string.common_info);
            String network_error = myContext.getString(R.string.network_error);
            if(locale != null){
                if(PreferenceUtil.instance(myContext).isExist("common_info@" + locale) != null){
                    common_info = PreferenceUtil.instance(myContext).isExist("common_info@" + locale);
                }
                if(PreferenceUtil.instance(myContext).isExist("network_error@" + locale) != null){
                    network_error = PreferenceUtil.instance(myContext).isExist("network_error@" + locale);
                }
            }
            AlertDialog.Builder builder = DefaultAlertDialogHelper.createAlertDialogBuilderWith(myContext, common_info, network_error);

            builder.setPositiveButton(R.string.common_retry, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

            view.stopLoading();
        }

        setLoadingBarVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The loading bar is hidden and cookies are synced whether or not the network is up.
        setLoadingBarVisibility(View.GONE);
        CookieSyncManager.getInstance().sync();

        WebviewContainer container = webViewContainerRef.get();
        boolean is_network_available = NetworkHelper.IsNetworkAvailable(container.getSelf().getActivity());
        Log.e("CustomWebview", "url = " + url);
        // Only when online is the container told the load finished and its transition view faded
        // out.
        if(is_network_available) {
            container.onPageLoadFinished();
            container.fadeoutTransitionLoadingView();

            // clear history on domain pages other than popups, details and payment
            if (url.startsWith(Consts.URL_ALRAZO_DOMAIN) || url.startsWith(Consts.URL_SECURE_ALRAZO_DOMAIN)) {
                // Payment pages are matched by two prefixes: the shop URL built from the saved
                // region, and the secure shop URL.
                if (!url.contains("/popup") && !url.contains("/detail") && !url.startsWith(Consts.URL_ALRAZO_SHOP(PreferenceUtil.instance(MainActivity.getInstance()).getRegion()) + "/payment") && !url.startsWith(Consts.URL_SECURE_ALRAZO_SHOP() + "/payment")) {
                    container.clearHistory();
                }
            }
        }
    }
    @Override
    public void onReceivedSslError(final WebView view, SslErrorHandler handler, SslError error) {
        Log.e("webView", "onReceivedSslError");
        // The title, message and button texts use stored localized values when present, otherwise
        // the built-in English.
        FragmentActivity myContext = webViewContainerRef.get().getSelf().getActivity();
        String locale = PreferenceUtil.instance(myContext).getLocale();
        String network_ssl_error_title = "Certificate Guide";
        String network_ssl_error = "Certificate is untrusted. Do you want to continue anyway?";
        String common_ok = "Ok";
        String common_cancel = "Cancel";
        if(locale != null){
            if(PreferenceUtil.instance(myContext).isExist("network_ssl_error_title@" + locale) != null){
                network_ssl_error_title = PreferenceUtil.instance(myContext).isExist("network_ssl_error_title@" + locale);
            }
            if(PreferenceUtil.instance(myContext).isExist("network_ssl_error@" + locale) != null){
                network_ssl_error = PreferenceUtil.instance(myContext).isExist("network_ssl_error@" + locale);
            }
            if(PreferenceUtil.instance(myContext).isExist("common_ok@" + locale) != null){
                common_ok = PreferenceUtil.instance(myContext).isExist("common_ok@" + locale);
            }
            if(PreferenceUtil.instance(myContext).isExist("common_cancel@" + locale) != null){
                common_cancel = PreferenceUtil.instance(myContext).isExist("common_cancel@" + locale);
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setMessage(network_ssl_error);
        // The dialog cannot be dismissed without a button. Both buttons call handler.cancel(), so
        // the page with the certificate error does not load either way; the negative button also
        // loads the domain home for the saved region.
        builder.setTitle(network_ssl_error_title)
                .setCancelable(false)
                .setPositiveButton(common_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        handler.cancel();
                    }
                })
                .setNegativeButton(common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        handler.cancel();
                        webViewContainerRef.get().loadUrl(Consts.URL_ALRAZO_DOMAIN(PreferenceUtil.instance(MainActivity.getInstance()).getRegion()));
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The older error callback only forgets the last loaded URL.
        webViewContainerRef.get().setLastLoadedUrl(null);
    }
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Subresource failures just hide the bar and forget the last URL. Only main-frame failures
        // go on to the error dialog.
        super.onReceivedError(view, request, error);
        setLoadingBarVisibility(View.GONE);
        webViewContainerRef.get().setLastLoadedUrl(null);
        if (request.isForMainFrame()) {
            showServerErrorInfoIfAppropriate(error.getErrorCode(), request.getUrl().toString());
        }
    }

    protected void showServerErrorInfoIfAppropriate(int code, String url) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // Records the code for crash reports; ERROR_TIMEOUT, which is -8, is stored as
        // "ServerError --8".
        crashlytics.setCustomKey("ServerErrorInfo", "ServerError -"+code);

        Context myContext = webViewContainerRef.get().getSelf().getActivity();
        String errorUrl = PreferenceUtil.instance(myContext).getErrorUrl();
        // The error page failing in turn would load itself again without end
        if(code != ERROR_HOST_LOOKUP && code != ERROR_UNSUPPORTED_AUTH_SCHEME && code != ERROR_UNSUPPORTED_SCHEME && !url.equals(errorUrl)) {
            if (myContext == null) return;

            // The retry button reloads the failing URL. Meanwhile the error page is loaded right
            // after the dialog opens, without waiting for a choice.
            AlertDialog.Builder builder = DefaultAlertDialogHelper.createAlertDialogBuilderWith(myContext, myContext.getString(R.string.common_info), myContext.getString(R.string.server_error));
            builder.setPositiveButton(R.string.common_retry, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    webViewContainerRef.get().loadUrl(url);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

            webViewContainerRef.get().loadUrl(errorUrl);
        }

        // The toast shows for every code, including the ones skipped above.
        Toast.makeText(myContext, "code : " + code + " url : " + url, Toast.LENGTH_LONG).show();
    }

    protected void setLoadingBarVisibility(int visibility) {
        // Reads the container through the weak reference, like every other callback here.
        webViewContainerRef.get().setLoadingVisibility(visibility);
    }

    private void setTapBarVisible(){
        // Called only when the recognizer keeps a URL in a non-GATE container.
        WebviewContainer container = webViewContainerRef.get();
        container.setTapBarVisibility(View.VISIBLE);
    }
}
