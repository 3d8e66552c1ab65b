package com.alrazo.android.app.urlrecognizers.fragmentguiders;

import android.net.Uri;

import com.alrazo.android.app.common.Consts;
import com.alrazo.android.app.interfaces.TransactionalFragmentFactory;
import com.alrazo.android.app.interfaces.UrlRecognizer;

/**
 * Recognizes one kind of page of the shop's domain and guides it to the factory of its fragment.
 */
public abstract class FragmentGuider implements UrlRecognizer {
    private final TransactionalFragmentFactory fragmentFactory;

    protected FragmentGuider(TransactionalFragmentFactory fragmentFactory) {
        this.fragmentFactory = fragmentFactory;
    }

    public TransactionalFragmentFactory getFragmentFactory() {
        return fragmentFactory;
    }

    @Override
    public boolean canHandle(String url) {
        String path = pathOnDomain(url);
        // Null and off-domain URLs are never handled, whatever canHandlePath would say.
        return path != null && canHandlePath(path);
    }

    /** Whether the page at this path of the shop's domain is of this kind. */
    protected abstract boolean canHandlePath(String path);

    /** Popup and detail pages are stacked over a gate, never shown in one. */
    protected static boolean isStackedPage(String path) {
        // Substring match anywhere in the path. For example, /m/shop/detail/5 is stacked.
        return path.contains("/popup") || path.contains("/detail");
    }

    private static String pathOnDomain(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        // Only http and https count. The host only has to contain the domain, so x.m.shop.example
        // matches too.
        if (!"http".equals(scheme) && !"https".equals(scheme) || host == null
                || !host.contains(Consts.ALRAZO_DOMAIN_ORIGIN)) {
            return null;
        }
        // An empty path stands for the domain root.
        return uri.getPath() == null ? "" : uri.getPath();
    }
}
