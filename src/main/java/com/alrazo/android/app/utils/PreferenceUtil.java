/*
 * Wraps named preference keys in typed getters and setters on top of the put, get and hasValue
 * methods inherited from BasePreferenceUtil, with one shared instance handed out by
 * instance(context).
 */
package com.alrazo.android.app.utils;

import android.content.Context;
import android.util.Log;

public class PreferenceUtil extends BasePreferenceUtil {

    /**
     * The private keys are reachable only through the accessors below; the public ones can also be
     * read by callers through getValue.
     */
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_HAS_AGREED_FOR_PUSH_REGISTRATION = "has_agreed_for_push_registration";
    private static final String PROPERTY_CONFIG_VERSION = "app_config_version";
    private static final String PROPERTY_SELECTED_CONFIG_KEY = "app_config_key";
    private static final String PROPERTY_SELECTED_CONFIG_LANGUAGE_KEY = "app_config_language_key";
    private static final String PROPERTY_URL = "url";
    private static final String PROPERTY_MAIN_GATE_INDEX = "mainGateIndex";
    public static final String PROPERTY_LOCALE = "locale";
    public static final String PROPERTY_REGION = "region";
    public static final String PROPERTY_USAGEAGREEMENT = "usage_agreement";

    public static final String PROPERTY_ERROR_URL = "error_url";

    private static PreferenceUtil _instance;

    /**
     * Synchronized so concurrent first calls create one instance; the context of the first call is
     * kept and later contexts are ignored.
     */
    public static synchronized PreferenceUtil instance(final Context context) {
        if (_instance == null) {
            _instance = new PreferenceUtil(context);
        }
        return _instance;
    }

    protected PreferenceUtil(final Context context){
        super(context);
    }

    public void putRegId(final String value) {
        this.put(PROPERTY_REG_ID, value);
    }

    public String regId() {
        return this.get(PROPERTY_REG_ID);
    }

    public void putHasAgreedForPushRegistration(final boolean value){
        this.put(PROPERTY_HAS_AGREED_FOR_PUSH_REGISTRATION, value);
    }

    /**
     * Reports whether the key was ever stored, while getAgreedForPushRegistration returns the
     * stored value with false as the default.
     */
    public boolean hasAgreedForPushRegistration(){
        return this.hasValue(PROPERTY_HAS_AGREED_FOR_PUSH_REGISTRATION);
    }

    public boolean getAgreedForPushRegistration(){
        return this.get(PROPERTY_HAS_AGREED_FOR_PUSH_REGISTRATION, false);
    }

    public void putUrl(final String value) {
        this.put(PROPERTY_URL, value);
    }

    public String getUrl() {
        return this.get(PROPERTY_URL);
    }

    public int getMainGateIndex() {
        // Defaults to index 2 when nothing is stored.
        return this.get(PROPERTY_MAIN_GATE_INDEX, 2);
    }

    public void putMainGateIndex(final int value) {
        this.put(PROPERTY_MAIN_GATE_INDEX, value);
    }

    public void putLocale(final String value){
        this.put(PROPERTY_LOCALE, value);
    }

    public void putRegion(final String value){
        // Logs each region at error level under the ShopApp tag before saving it.
        Log.e("ShopApp", "putRegion = " + value);

        this.put(PROPERTY_REGION, value);
    }

    public String getRegion(){
        return this.get(PROPERTY_REGION);
    }

    public boolean hasUsageAgreement() {
        // As with the push agreement, this checks presence while getUsageAgreement returns the
        // value with false as the default.
        return this.hasValue(PROPERTY_USAGEAGREEMENT);
    }

    public boolean getUsageAgreement() {
        return this.get(PROPERTY_USAGEAGREEMENT, false);
    }

    public void putHasUsageAgreement(boolean hasUsageAgreement) {
        this.put(PROPERTY_USAGEAGREEMENT, hasUsageAgreement);
    }

    public String getLocale(){
        return this.get(PROPERTY_LOCALE);
    }

    public void putConfigVersion(final String value){
        this.put(PROPERTY_CONFIG_VERSION, value);
    }

    public String getConfigVersion(){
        return this.get(PROPERTY_CONFIG_VERSION);
    }

    public void putSelectedConfigKey(final String value){
        this.put(PROPERTY_SELECTED_CONFIG_KEY, value);
    }

    public String getPropertySelectedConfigKey(){
        return this.get(PROPERTY_SELECTED_CONFIG_KEY);
    }

    public void putSelectedConfigLanguageKey(final String value){
        this.put(PROPERTY_SELECTED_CONFIG_LANGUAGE_KEY, value);
    }

    public String getPropertySelectedConfigLanguageKey(){
        return this.get(PROPERTY_SELECTED_CONFIG_LANGUAGE_KEY);
    }

    /**
     * Any key can be written here, including the named ones above, so a caller can overwrite them
     * under a raw key.
     */
    public void putKeyValue(String key, String value){
        this.put(key, value);
    }

    public String getValue(String key){
        return this.get(key);
    }

    /**
     * Returns the stored string itself, the same lookup as getValue, not a boolean.
     */
    public String isExist(String key){
        return this.get(key);
    }

    public void putErrorUrl(String errorUrl){
        this.put(PROPERTY_ERROR_URL,errorUrl);
    }

    public String getErrorUrl(){
        // Falls back to the fixed error page URL when none has been stored.
        return this.get(PROPERTY_ERROR_URL, "http://m.shop.example/us/error");
    }
}
