/*
 * Holds mutable static mobile-site addresses that the setters rewrite for a domain, and builds
 * page and shop-server URLs from them. The site URL methods read the static fields at call time,
 * so they follow the last setter call. The shop-server URLs read the saved "url" setting on each
 * call and fall back to the constant.
 */
package com.alrazo.android.app.common;

import android.content.Context;

import com.alrazo.android.app.utils.PreferenceUtil;

/**
 * Addresses of the shop's mobile site, pointed at the chosen region's domain by the splash, and of
 * the shop server's calls.
 */
public class Consts {
    /**
     * FragmentGuider matches a page URL's host against this value by substring, so changing it
     * changes which URLs every recognizer claims.
     */
    public static String ALRAZO_DOMAIN_ORIGIN = "m.shop.example";
    public static String URL_ALRAZO_DOMAIN = "http://m.shop.example";
    public static String URL_SECURE_ALRAZO_DOMAIN = "https://m.shop.example";

    /** Base address of the shop server when the "url" setting holds none. */
    public static final String URL_SHOP_SERVER = "https://app.shop.example";

    public static void SET_URL_ALRAZO_DOMAIN_ORIGIN(String domain) {
        ALRAZO_DOMAIN_ORIGIN = domain;
    }

    public static void SET_URL_ALRAZO_DOMAIN(String domain) {
        // No trailing slash is stored; URL_ALRAZO_DOMAIN() and URL_ALRAZO_DOMAIN(region) add it.
        URL_ALRAZO_DOMAIN = "http://" + domain;
    }

    public static void SET_URL_SECURE_ALRAZO_DOMAIN(String domain, String sslPort) {
        boolean isDefaultPort = sslPort == null || sslPort.isEmpty() || sslPort.equals("443");
        URL_SECURE_ALRAZO_DOMAIN = "https://" + domain + (isDefaultPort ? "" : ":" + sslPort);
    }

    public static String URL_ALRAZO_DOMAIN() {
        return URL_ALRAZO_DOMAIN + "/";
    }

    public static String URL_ALRAZO_DOMAIN(String region) {
        return URL_ALRAZO_DOMAIN + "/" + region;
    }

    public static String URL_ALRAZO_SHOP(String region) {
        return URL_ALRAZO_DOMAIN(region) + "/m/shop";
    }

    public static String URL_SECURE_ALRAZO_SHOP() {
        // Uses the secure domain with no region segment, unlike URL_ALRAZO_SHOP.
        return URL_SECURE_ALRAZO_DOMAIN + "/m/shop";
    }

    public static String URL_ALRAZO_OFFICE(String region) {
        return URL_ALRAZO_DOMAIN(region) + "/m/office";
    }

    private static String URL_SHOP_SERVER(Context context) {
        String url = PreferenceUtil.instance(context).getUrl();
        // The saved URL is used verbatim, so a trailing slash in it produces a double slash before
        // the paths appended below.
        return url != null ? url : URL_SHOP_SERVER;
    }

    public static String URL_CONFIG_VERSION(Context context) {
        return URL_SHOP_SERVER(context) + "/api/config/version";
    }

    public static String URL_CONFIG(Context context) {
        return URL_SHOP_SERVER(context) + "/api/config";
    }

    public static String URL_APP_VERSION(Context context) {
        return URL_SHOP_SERVER(context) + "/api/app/version";
    }
}
