/*
 * Hosts a WebView inside a fragment and keeps its page loads in step with fragment transitions on
 * a shared navigation stack. Subclasses supply the WebView setup through three abstract hooks,
 * which onViewCreated calls once after the child views are looked up; a view kept from an earlier
 * creation skips that setup. A URL requested before the WebView exists is kept in pendingUrl and
 * loaded when the view is created or the back stack changes. During a custom fragment animation
 * the WebView is hidden behind a page snapshot or a loading overlay; when the animator ends, the
 * overlays fade out, ViewTransactionManager.IsAnimating is cleared and the navigation manager is
 * asked for its next pending fragment.
 */
package com.alrazo.android.app.views.fragments.webview;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alrazo.android.app.R;
import com.alrazo.android.app.common.Consts;
import com.alrazo.android.app.enums.ViewTypes;
import com.alrazo.android.app.interfaces.NavigationManager;
import com.alrazo.android.app.interfaces.TransactionalFragment;
import com.alrazo.android.app.interfaces.UrlRecognizer;
import com.alrazo.android.app.interfaces.WebviewContainer;
import com.alrazo.android.app.managers.ViewTransactionManager;
import com.alrazo.android.app.viewtransaction.strategies.ViewTransactionStrategy;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public abstract class WebViewFragmentBase extends Fragment
        implements WebviewContainer, TransactionalFragment, Animator.AnimatorListener, FragmentManager.OnBackStackChangedListener
{
    /**
     * handleBackKey() calls window.Android from page script, which matches this value.
     */
    public static final String JAVASCRIPT_INTERFACE_NAME = "Android";
    public static final String PAYON_CRYPO_INTERFACE_NAME = "PayOn";

    /**
     * Posting through this main-looper Handler runs WebView work on the UI thread, after the
     * current message has finished.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    protected ViewTypes webViewType;
    private UrlRecognizer urlRecognizer;
    private ViewTransactionStrategy transactionStrategy;
    /**
     * Held weakly so this fragment does not keep the navigation manager alive; it is null when the
     * no-argument constructor was used.
     */
    protected WeakReference<NavigationManager> navigationManagerRef;
    /**
     * A URL requested while webView was still null; onViewCreated and onBackStackChanged load it,
     * and loadUrl clears it once the load is posted.
     */
    private String pendingUrl;
    private int containerIndex;
    private Bitmap screenShot;
    private boolean isExiting;
    /**
     * Set when onCreateView hands back the view kept from an earlier creation; onViewCreated then
     * skips lookup and initialization, so the existing WebView and its page are kept.
     */
    private boolean isReused;
    private String popupTitle;

    protected View fragmentView;
    protected RelativeLayout loadingView;
    protected WebView webView;
    protected ViewGroup transitionLoadingView;
    protected FrameLayout bottomTapBarContainer;
    protected ImageView transactionImageView;

    protected String initialUrl;

    private Animator anim;
    protected ViewGroup rootLayout;

    private Fragment bottomTapBarFragment;

    private boolean hasSetBottomTapBarFragment;

    protected boolean shouldShowTitleArea;

    /**
     * When set, the next back-stack change reloads a GATE view if the stack is being popped; the
     * flag is cleared after that check either way.
     */
    private boolean _isReloadPending;

    protected boolean hasLoadedOnce;
    protected String _returnUrl;
    protected String _lastLoadedUrl;

    /**
     * True from a loadUrl of a URL other than the last loaded one until onPageLoadFinished; while
     * it is true, fadeoutTransitionLoadingView() leaves the overlay shown.
     */
    private boolean _willLoadNewPage;

    /**
     * Keeps a second fade-out from starting on the overlay while one is still running.
     */
    private boolean _isFadingoutTransitionLoadingView;

    protected abstract void initializeWebView();
    protected abstract void setWebViewClient();
    protected abstract void initializeViewComponents();
    protected boolean hasLoadedPopupOnce;

    /**
     * True once onCreateAnimator has attached this fragment to an inflated animator; onResume then
     * leaves revealing the WebView to onAnimationEnd.
     */
    private boolean isWaitingForAnimation;


    /**
     * The framework re-creates fragments through a public no-argument constructor; an instance
     * built this way has no view type, recognizer, strategy or navigation manager.
     */
    public WebViewFragmentBase()
    {

    }

    @Override
    public void setTitleForPopupWindow(String title) {
        // Also turns on shouldShowTitleArea, which onViewCreated uses to test the title for the
        // close command.
        popupTitle = title;
        shouldShowTitleArea = true;
    }

    public void setInitialUrl(String url) { initialUrl = url; }

    public WebViewFragmentBase(ViewTypes viewType, int containerIndex, UrlRecognizer recognizer, ViewTransactionStrategy strategy
                , NavigationManager navigationManager)
    {
        webViewType = viewType;
        this.containerIndex = containerIndex;
        urlRecognizer = recognizer;
        transactionStrategy = strategy;
        this.navigationManagerRef = new WeakReference<>(navigationManager);
    }

    public void setBottomTapBarFragment(Fragment fragment) {
        bottomTapBarFragment = fragment;
    }

    @Override
    public void onPageLoadFinished() {
        hasLoadedOnce = true;
        _willLoadNewPage = false;
    }

    /**
     * Needs the fragment to be attached, since the PowerManager comes from getContext() on M and
     * later and from the activity before that. The result is false below Lollipop or when no
     * PowerManager is returned.
     */
    public boolean isPowerSaveMode() {
        boolean isPowerSaveMode = false;
        PowerManager powerManager;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        }else {
            powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        }

        // isPowerSaveMode() is only available on some OS versions
        if(powerManager != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                isPowerSaveMode = powerManager.isPowerSaveMode();
            }
        }

        return isPowerSaveMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is chosen only at first inflation; later calls return the same view, so a
        // change in power-save mode does not change the layout.
        if(fragmentView == null) {
            if(isPowerSaveMode()) {
                fragmentView = inflater.inflate(R.layout.fragment_webview_power_save, container, false);
            }else {
                fragmentView = inflater.inflate(R.layout.fragment_webview, container, false);
            }
        }
        else
        {
            isReused = true;
        }
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("Alrazo", "WebViewFragment onDestroyView()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("Alrazo", "WebViewFragment is being destoryed");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // A reused view already has its fields bound and its listener registered; going on would
        // run the subclass hooks and register the back-stack listener again.
        if(isReused)
            return;

        transitionLoadingView = view.findViewById(R.id.transitionLoadingView);
        rootLayout = view.findViewById(R.id.rootLayout);
        webView = view.findViewById(R.id.webView);
        loadingView = view.findViewById(R.id.loadingView);
        bottomTapBarContainer = view.findViewById(R.id.bottomTapBarContainer);
        transactionImageView = view.findViewById(R.id.imageView);

        // The subclass hooks run after the lookups above because they work on these fields.
        initializeWebView();
        setWebViewClient();
        initializeViewComponents();
        setBottomTapBarFragment();

        // popupTitle is set together with shouldShowTitleArea in setTitleForPopupWindow(), so it is
        // not null when read here. The title "requestToClosePopup" acts as a command that closes
        // the popup as soon as its view exists.
        if(shouldShowTitleArea) {
            if(popupTitle.equals("requestToClosePopup"))
                requestToClosePopup();
        }

        // Removed again in Dispose().
        getFragmentManager().addOnBackStackChangedListener(this);

        // Loads a URL requested before the WebView existed; loadUrl sets pendingUrl back to null
        // after posting.
        if(pendingUrl != null)
            loadUrl(pendingUrl);
    }

    public void setIsReloadPending(boolean value) { _isReloadPending = value; }

    @Override
    public void onBackStackChanged() {
        // The check runs 200 ms after the change, so pendingUrl, _isReloadPending and
        // ViewTransactionManager.IsPoppingStack are read as they are at that moment.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(pendingUrl != null)
                {
                    loadUrl(pendingUrl);
                    pendingUrl = null;
                }
                else if(_isReloadPending) {
                    if(ViewTransactionManager.IsPoppingStack) {
                        if(webViewType == ViewTypes.GATE) {
                            if(webView != null)
                                webView.reload();
                        }
                    }
                    _isReloadPending = false;
                }
            }
        }, 200);
    }

    /**
     * Adds the tap bar fragment into bottomTapBarContainer only on the first call that has one;
     * the flag stops a later onViewCreated from adding it a second time.
     */
    private void setBottomTapBarFragment() {
        if (!hasSetBottomTapBarFragment) {
            if (bottomTapBarFragment != null) {
                //this is the first time to set tap bar
                hasSetBottomTapBarFragment = true;
                final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.bottomTapBarContainer, bottomTapBarFragment);
                fragmentTransaction.commit();
            }
        }
    }

    @Override
    public void goBack()
    {
        Log.d("goBack", "goBack");
        if(webView == null)
            return;

        // webView is read again when the runnable runs, on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("UK","iu:" + initialUrl);
                Log.d("UK", "goBack() called...");
                webView.goBack();
                Log.d("UK", "url after goBack(): " + webView.getUrl());
            }
        });
    }

    @Override
    public boolean canGoBack() {
        if(webView == null)
            return false;
        else
            return webView.canGoBack();
    }

    @Override
    public void loadUrl(final String url)
    {
        _willLoadNewPage = !url.equals(_lastLoadedUrl);
        if(webView == null)
        {
            pendingUrl = url;
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(url == null)
                {
                    webView.loadUrl(url);
                }
                else
                {
                    // Every non-null URL is loaded with a Referer header of
                    // Consts.URL_ALRAZO_DOMAIN.
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Referer", Consts.URL_ALRAZO_DOMAIN);
                    webView.loadUrl(url, headers);
                }
                // Recorded only when the posted load runs; setLastLoadedUrl ignores non-http URLs.
                setLastLoadedUrl(url);
            }
        });

        pendingUrl = null;
    }

    @Override
    public void reload()
    {
        if(webView == null)
            return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.reload();
            }
        });
    }

    @Override
    public ViewTypes getViewType()
    {
        return webViewType;
    }

    @Override
    public int getContainerIndex() {
        return containerIndex;
    }

    @Override
    public void enableDebuggingMode() {
        if(webView == null)
            return;
        // setWebContentsDebuggingEnabled is static and applies to every WebView in the app
        // process, from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    @Override
    public String getUrl() {
        if(webView == null)
            return null;
        return webView.getUrl();
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no custom animator pending, the WebView is shown and both overlays fade out at
        // once.
        if(!isWaitingForAnimation) {
            webView.setVisibility(View.VISIBLE);
            fadeOut(transactionImageView);
            fadeoutTransitionLoadingView();
        }
    }

    @Override
    public void setTapBarVisibility(final int visibility)
    {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                bottomTapBarContainer.setVisibility(visibility);
            }
        });
    }

    @Override
    public UrlRecognizer getUrlRecognizer()
    {
        return urlRecognizer;
    }

    @Override
    public ViewTransactionStrategy getTransactionStrategy()
    {
        return transactionStrategy;
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter,
                                     int nextAnim) {
        // Only when the superclass supplies no animator and the transaction names an animator
        // resource does this fragment inflate it and drive its own overlays.
        anim = super.onCreateAnimator(transit, enter, nextAnim);

        if (anim == null && nextAnim != 0) {

            anim = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
            if(anim != null) {
                isExiting = !enter;             // When enter animation: not exiting, exit animation: exiting
                // Exit animations show a snapshot of the current page; enter animations show the
                // transition loading overlay instead.
                setTransactionImage(isExiting);

                if (webView != null) {
                    webView.setVisibility(View.GONE);
                }

                anim.addListener(this);

                switchRootLayer(2);
                isWaitingForAnimation = true;
            }
            else
            {
                isWaitingForAnimation = false;
            }
        }
        return anim;
    }

    /**
     * Detaches this fragment so later end or cancel callbacks from the same animator no longer
     * reach it.
     */
    private void disposeAnimation() {
        if (anim == null)
            return;

        anim.removeListener(this);
        anim = null;
    }

    private void setTransactionImage(boolean isExit) {
        if (isExit && transactionImageView != null) {             //only exit animation requires bitmap
            // Copies the drawing cache with createBitmap because the cache is destroyed right
            // after; the copy is recycled in disposeBitmap() once the image is hidden or faded out.
            rootLayout.setDrawingCacheEnabled(true);
            Bitmap bitmap = rootLayout.getDrawingCache();
            if (bitmap != null) {
                screenShot = Bitmap.createBitmap(bitmap);
                transactionImageView.setImageBitmap(screenShot);
                rootLayout.destroyDrawingCache();
            }

            rootLayout.setDrawingCacheEnabled(false);

            transactionImageView.setVisibility(View.VISIBLE);
        } else if (transitionLoadingView != null) {
            transitionLoadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fades the overlay only when it is shown, no fade is running, no new page is loading and an
     * activity is attached. It is tried from onResume, onAnimationEnd and 1.5 s after
     * setLoadingVisibility, so a call blocked by a loading page is followed by a later one.
     */
    @Override
    public void fadeoutTransitionLoadingView() {
        if(transitionLoadingView == null)
            return;
        if(_isFadingoutTransitionLoadingView || _willLoadNewPage)
            return;
        if(transitionLoadingView.getVisibility() != View.VISIBLE)
            return;

        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) {
            Log.d("Alrazo", "fadeoutTransitionLoadingView() called but no activity found");
            return;
        }

        _isFadingoutTransitionLoadingView = true;
        Animation animation = AnimationUtils.loadAnimation(fragmentActivity, R.anim.alpha_fade_out);
        // setAnimation, unlike startAnimation, lets the animation begin with the view's next draw.
        transitionLoadingView.setAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The alpha animation does not change visibility, so the view is hidden here;
                // clearing the flag allows a later fade.
                transitionLoadingView.setVisibility(View.GONE);
                _isFadingoutTransitionLoadingView = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    /**
     * Used on transactionImageView: once the fade ends the view is hidden and the snapshot bitmap
     * released.
     */
    private void fadeOut(final View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;

        FragmentActivity fragmentActivity = getActivity();

        if (fragmentActivity == null) {
            Log.d("Alrazo", "fadeOut() called but no activity found");
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(fragmentActivity, R.anim.alpha_fade_out);
        view.setAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                view.setVisibility(View.GONE);
                disposeBitmap();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    /**
     * The image is cleared before recycling so the view never draws a recycled bitmap; nulling
     * screenShot makes a second call do nothing.
     */
    private void disposeBitmap() {
        if (transactionImageView == null)
            return;

        if (screenShot != null) {
            transactionImageView.setImageBitmap(null);
            screenShot.recycle();
            screenShot = null;
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    /**
     * Ends the transition: the WebView is shown, the snapshot dropped or faded, and the overlay
     * fade tried; then the shared IsAnimating flag is cleared and the navigation manager may start
     * a fragment queued during the animation.
     */
    @Override
    public void onAnimationEnd(Animator animator) {
        disposeAnimation();
        webView.setVisibility(View.VISIBLE);
        if(isExiting) {
            // The fragment is leaving, so its snapshot is hidden at once without a fade.
            transactionImageView.setVisibility(View.GONE);
            disposeBitmap();
        } else {
            fadeOut(transactionImageView);
        }
        fadeoutTransitionLoadingView();

        switchRootLayer(0);
        ViewTransactionManager.IsAnimating = false;
        NavigationManager navigationManager = navigationManagerRef != null ? navigationManagerRef.get() : null;
        if (navigationManager != null)
            navigationManager.checkForPendingFragment();
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        Log.d("Alrazo", "onAnimationCancel");
        switchRootLayer(0);
        // A cancelled animator reports its end only to the listeners left after onAnimationCancel,
        // so the end work runs here; onAnimationEnd() removes this listener, so it runs once.
        onAnimationEnd(animator);
    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    private void switchRootLayer(int layerType) {
    }

    /**
     * The loading view changes right away; 1.5 s later a fade of the transition overlay is tried
     * whatever visibility was passed.
     */
    @Override
    public void setLoadingVisibility(final int visibility)
    {
        if(loadingView != null) {
            loadingView.setVisibility(visibility);
        }

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeoutTransitionLoadingView();
            }
        }, 1500);
    }

    /**
     * Runs on the main thread and pops only when the back stack has entries. Dispose() first
     * removes this fragment's back-stack listener so the pop does not trigger its delayed reload
     * check; exceptions are caught and printed.
     */
    @Override
    public void requestToClosePopup() {
        Log.d("requestToClosePopup", "requestToClosePopup");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    if(getFragmentManager().getBackStackEntryCount() > 0) {
                        Dispose();
                        navigationManagerRef.get().popBackStack();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void handleBackKey() {
        Log.d("handleBackKey", "handleBackKey");
        if(webView == null)
            return;
        // Asks the page's shouldHandleBackKey() and hands the answer to
        // window.Android.onShouldHandleBackKeyResponse, so the reply comes back through that
        // JavaScript interface rather than from this method.
        webView.loadUrl("javascript:window.Android.onShouldHandleBackKeyResponse(window.shouldHandleBackKey())");
    }

    @Override
    public void setLastLoadedUrl(String url) {
        // Null is stored and clears the value; any other URL not starting with "http" (which also
        // matches "https") leaves the previous one in place.
        if(url != null && !url.startsWith("http"))
            return;
        _lastLoadedUrl = url;
    }

    @Override
    public String getLastLoadedUrl() {
        return _lastLoadedUrl;
    }

    @Override
    public void setReturnUrl(String url) {
        _returnUrl = url;
    }

    @Override
    public String getPendingUrl() {
        return pendingUrl;
    }

    /**
     * Unregisters the back-stack listener added in onViewCreated; does nothing when no
     * FragmentManager is reachable.
     */
    @Override
    public void Dispose() {
        FragmentManager fragmentManager = getFragmentManager();
        if(fragmentManager == null)
            return;
        fragmentManager.removeOnBackStackChangedListener(this);
    }

    @Override
    public String getReturnUrl() { return _returnUrl; }

    @Override
    public Fragment getSelf() {
        return this;
    }
}
