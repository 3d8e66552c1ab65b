/*
 * Drives the splash screen's startup chain. After the splash ends, it asks a server whether the
 * stored resource version and date are current, and downloads and stores the per-region config and
 * localized strings when they differ. It then picks a region and language from stored, system and
 * default values, points Consts at that region's domain, and finally checks the store version
 * before opening MainActivity. Each network step runs in an async task whose callbacks return to
 * this class, so the order is checkVersionCode, optionally requestVersionConfig, then setRegion,
 * then checkUpdateVersionCode. All data is shared through PreferenceUtil keys such as "domain@"
 * plus a region code, or a string key plus "@" plus a language code. Failed requests show a retry
 * dialog after a delay, a second time at most, then a closing dialog, and push extras caught at
 * launch are shown over the top activity and forwarded to MainActivity.
 */
package com.alrazo.android.app.views.activities.splash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;

import com.alrazo.android.app.MyApplication;
import com.alrazo.android.app.R;
import com.alrazo.android.app.asynctasks.CheckUpdateVersionAsyncTask;
import com.alrazo.android.app.asynctasks.CheckUpdateVersionAsyncTaskPostHandler;
import com.alrazo.android.app.asynctasks.CheckVersionAsyncTask;
import com.alrazo.android.app.asynctasks.CheckVersionAsyncTaskPostHandler;
import com.alrazo.android.app.asynctasks.RequestVersionConfigAsyncTask;
import com.alrazo.android.app.asynctasks.RequestVersionConfigAsyncTaskPostHandler;
import com.alrazo.android.app.common.Consts;
import com.alrazo.android.app.utils.AppInfoHelper;
import com.alrazo.android.app.utils.DefaultAlertDialogHelper;
import com.alrazo.android.app.utils.LocaleHelper;
import com.alrazo.android.app.utils.PreferenceUtil;
import com.alrazo.android.app.views.activities.main.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the three async-task callback interfaces so each task can hand its result back to
 * this activity; the language field, showAlertDialog and continueInitialization are not declared
 * here and are inherited.
 */
public class SplashActivity extends SplashActivityBase  implements CheckVersionAsyncTaskPostHandler
        ,RequestVersionConfigAsyncTaskPostHandler
        ,CheckUpdateVersionAsyncTaskPostHandler {
    /**
     * Delay before either failure dialog appears, in milliseconds; with 5000 a failed request
     * shows its dialog five seconds after the failure callback runs.
     */
    private static final int RETRY_MILLISECONDS = 5000;

    /**
     * Failed version checks so far; the first two failures offer Retry, the third and later only
     * Close. Nothing in this class resets it, so retries keep adding to the same count.
     */
    protected int checkVersionFailCount = 0;
    /**
     * Same count for the config download, kept separately so failures of one request do not use up
     * the retries of the other.
     */
    protected int versionConfigFailCount = 0;
    /**
     * Push text and link taken from the launch intent's extras; a non-null pushMessage marks a
     * push launch both for the alert and for the extras passed on to MainActivity.
     */
    protected String pushMessage;
    protected String pushLink;


    /**
     * True when the lifecycle handler counts at most one activity, so no other screen of the app
     * is counted besides this one.
     */
    @Override
    protected boolean isAppJustLaunched() {
        return MyApplication.getAppLifeCycleHandler().getActivityCount() <= 1;
    }

    /**
     * Both extras are read only when the notification key exists, so a link sent without a message
     * is ignored here; pushLink can still be null when only the message was sent.
     */
    @Override
    protected void checkForPushNotification() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (extras.containsKey("notification")) {
                    pushMessage = extras.getString("notification");
                    pushLink = extras.getString("link");
                }
            }
        }
    }

    @Override
    protected void processPushNotification() {
        // A launch without a push message shows nothing.
        if (pushMessage != null) {

            // The alert is attached to the last visible activity, not necessarily this splash;
            // with none visible no alert is shown, though the message is still forwarded by
            // StartMainActivity.
            Activity top_activity = MyApplication.getAppLifeCycleHandler().lastVisibleActivity();
            String btnLabel = null;

            // The OK label prefers the downloaded string stored under common_ok@ plus the language
            // code, e.g. common_ok@en-US, and falls back to the bundled resource.
            if (language != null) {
                btnLabel = (PreferenceUtil.instance(SplashActivity.this).getValue("common_ok@" + language) != null ? PreferenceUtil.instance(SplashActivity.this).getValue("common_ok@" + language) : getString(R.string.common_ok));
            } else {
                btnLabel = getString(R.string.common_ok);
            }

            if (top_activity != null) {
                final AlertDialog.Builder alert = DefaultAlertDialogHelper.createAlertDialogBuilderWith(top_activity, getString(R.string.app_name), pushMessage);
                alert.setPositiveButton(btnLabel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // An empty or null link only dismisses the dialog.
                        if( pushLink != null && pushLink.isEmpty() == false ) {
                            requestNavigateLinkUrl( pushLink );
                        }
                        dialog.dismiss();
                    }
                });

                showAlertDialog(alert.create());
            }
        }
    }


    /**
     * Asks for push consent with a non-cancelable dialog, so the user must press a button; both
     * buttons share one listener that saves whether the positive one was pressed and then resumes
     * startup through continueInitialization.
     */
    @Override
    protected void showAllowPushRegistrationDialog() {
        String msgValue = getString(R.string.common_agree_to_push);
        if (language != null)
        {
            // isExist yields the stored text or null, so a downloaded message for the current
            // language replaces the bundled one only when present.
            msgValue = PreferenceUtil.instance(SplashActivity.this).isExist("common_agree_to_push@" + language) != null ? PreferenceUtil.instance(SplashActivity.this).isExist("common_agree_to_push@" + language) : msgValue;
        }

        final AlertDialog.Builder dlg = DefaultAlertDialogHelper.createAlertDialogBuilderWith(this, getString(R.string.app_name), msgValue);

        DialogInterface.OnClickListener answerButtonClick = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                boolean approved = which == DialogInterface.BUTTON_POSITIVE;

                PreferenceUtil.instance(getApplicationContext()).putHasAgreedForPushRegistration(approved);
                dialog.dismiss();

                continueInitialization();
            }
        };
        dlg.setCancelable(false);
        dlg.setPositiveButton(R.string.common_agree, answerButtonClick);
        dlg.setNegativeButton(R.string.common_no, answerButtonClick);

        showAlertDialog(dlg.create());
    }

    /**
     * Entry point of the network chain once the splash has finished.
     */
    @Override
    protected void onSplashFinished() {

        checkVersionCode();

    }

    // ===============================================================================================
    // URL LOAD Schema  
    // ===============================================================================================
    @Override
    protected void CheckIntentData() {

        // Handles an intent that opens the app while it is in use: a data URI's url query
        // parameter is loaded in the last visible activity, otherwise the link extra goes to
        // requestNavigateLinkUrl, which ignores null.
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // app 사용중 schema에 의해 앱이 실행될 경우.
        Uri uri = intent.getData();
        if (uri != null) {
            String target_url = uri.getQueryParameter("url");
            if (target_url != null) {

                // The last visible activity is cast to MainActivity, so this path expects the main
                // screen to be on top.
                MainActivity activity = (MainActivity) MyApplication.getAppLifeCycleHandler().lastVisibleActivity();
                if (activity != null) {
                    activity.loadNewUrl(target_url);
                }
            }
        }
        else{
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String link = bundle.getString("link");
                requestNavigateLinkUrl(link);
            }
        }
    }
  
    // ===============================================================================================  
    // Region Setting MEHTOD
    // ===============================================================================================  
    private void setRegion(boolean isFailed, JSONArray jisas, JSONArray jisasTexts, JSONArray languages, String defaultRegion, String defaultLang) {

        // Chooses region and language in three passes; when isFailed is false the array and
        // default arguments are replaced by the values stored in preferences, so callers may pass
        // nulls.
        Locale systemLocale = Locale.getDefault();

        // Region starts as the stored one or else the lower-case system country, e.g. "kr" on a
        // ko_KR device.
        String region = PreferenceUtil.instance(SplashActivity.this).getRegion() != null ? PreferenceUtil.instance(SplashActivity.this).getRegion() : systemLocale.getCountry().toLowerCase();
        String systemLang = systemLocale.getLanguage();
        String availableLang = PreferenceUtil.instance(SplashActivity.this).getLocale();

        // At first this only records whether a language was stored; the branches below reset it to
        // mean a match in the downloaded language list.
        boolean isMatchedLang = (availableLang == null ? false : true);

        if (availableLang == null) {
            // Without a stored choice the system locale is used, e.g. ko_KR gives "ko-kr".
            availableLang = systemLang + "-" + systemLocale.getCountry().toLowerCase();
        }
        try {
            
            if( isFailed == false ) {
                jisas = new JSONArray(PreferenceUtil.instance(SplashActivity.this).getValue("jisasList"));
                jisasTexts = new JSONArray(PreferenceUtil.instance(SplashActivity.this).getValue("jisasLanguagesList"));
                languages = new JSONArray(PreferenceUtil.instance(SplashActivity.this).getValue("languageList"));
                defaultRegion = PreferenceUtil.instance(SplashActivity.this).getValue("defaultCode");
                defaultLang = PreferenceUtil.instance(SplashActivity.this).getValue("defaultLanguage");
            }


            // Common language handling
            if (!isMatchedLang) {
                // No stored choice: take the first listed language that starts with the system
                // language, e.g. "ko" matches "ko-KR", keeping the list's own spelling.
                systemLang = systemLang.toLowerCase();
                for (int i = 0; i < languages.length(); i++) {
                    if (languages.getString(i).toLowerCase().startsWith(systemLang)) {
                        availableLang = languages.getString(i);
                        isMatchedLang = true;
                        break;
                    }
                }
            } else {
                // A stored choice is kept only if some listed language contains it, ignoring case;
                // otherwise the region pass below decides.
                availableLang = availableLang.toLowerCase();
                isMatchedLang = false;
                for (int i = 0; i < languages.length(); i++) {
                    if (languages.getString(i).toLowerCase().contains(availableLang)) {
                        availableLang = languages.getString(i);
                        isMatchedLang = true;
                        break;
                    }
                }
            }
            //----------------------------------------------------

            // Region handling
            boolean isAvailableRegion = false;
            // The first region code that contains the current region, ignoring case, wins and is
            // kept lower-case; with no match the default code from the config is used.
            for (int i = 0; i < jisas.length(); i++) {
                if (jisas.getString(i).toLowerCase().contains(region.toLowerCase())) {
                    region = jisas.getString(i).toLowerCase();
                    isAvailableRegion = true;
                    break;
                }
            }

            if (isAvailableRegion == false) {
                region = defaultRegion;
            }
            //----------------------------------------------------
            if (isMatchedLang == false) {
                // Last language try: a listed language containing the region code, e.g. region
                // "us" matches "en-US"; failing that, the default language is used.
                String regionLower = region.toLowerCase();
                for (int i = 0; i < languages.length(); i++) {
                    if (languages.getString(i).toLowerCase().contains(regionLower)) {
                        availableLang = languages.getString(i);
                        isMatchedLang = true;
                        break;
                    }
                }

                if (isMatchedLang == false) {
                    availableLang = defaultLang;
                }
            }

            Log.e("Region ", region + ", refreshLoad = " + isFailed + ", isExistRegion = " + isAvailableRegion);

        } catch (Exception e) {
            e.printStackTrace();
            // Any parse or lookup error above, such as a missing stored list, falls back to the
            // default region and language as they stood when it was thrown.
            region = defaultRegion;
            availableLang = defaultLang;
        }
        // Saved first so the next launch starts from this language as its stored choice.
        PreferenceUtil.instance(SplashActivity.this).putLocale(availableLang);

        // availableLang must hold a language and country joined by a hyphen, e.g. "en-US" gives
        // Locale("en", "US").
        String[] arrLang = availableLang.split("-");
        Locale locale = new Locale(arrLang[0], arrLang[1].toUpperCase());
        LocaleHelper.updateConfiguration(this, locale);

        //배포 최신 버전 적용 영역 ================================================================================
        // 최신 리소스 버전 적용이 된 후에 마지막 RegionCode를 영구적으로 저장한다.
        PreferenceUtil.instance(SplashActivity.this).putRegion(region);

        // 리전 설정과 동시에 도메인 세팅
        String domain = PreferenceUtil.instance(SplashActivity.this).getValue("domain@" + region);
        String sslPort = PreferenceUtil.instance(SplashActivity.this).getValue("ssl_port@" + region);

        // Consts URLs change only when the config stored a domain for the chosen region; otherwise
        // the previous values stay and only a log line is written.
        if (domain != null) {
            Consts.SET_URL_ALRAZO_DOMAIN_ORIGIN (domain);
            Consts.SET_URL_ALRAZO_DOMAIN         (domain);
            Consts.SET_URL_SECURE_ALRAZO_DOMAIN  (domain, sslPort);
        } else {
            Log.e("Locale - domain", (domain == null ? "NULL" : domain));
        }
        // The store version check runs only after region, locale and domain are set.
        checkUpdateVersionCode();
        //==========================================================================================

    }
  
    /**
     * Passes the launch URI on unchanged and forwards push extras only when a message exists,
     * adding the link only when non-empty, matching what processPushNotification shows.
     */
    private void StartMainActivity() {

        Intent i = new Intent(SplashActivity.this, MainActivity.class);
        i.setData(getIntent().getData());
        if( pushMessage != null ) {
            i.putExtra("notification", pushMessage);
            if( pushLink != null && pushLink.isEmpty() == false ) {
                i.putExtra("link", pushLink);
            }
        }
        startActivity(i);
    }

    //Appstore version checker
    private void checkUpdateVersionCode(){
        // Its result arrives in OnCheckUpdateVersionAsyncTaskPostExecute or
        // OnCheckUpdateVersionAsyncTaskFail.
        new CheckUpdateVersionAsyncTask(this).execute();
    }

    /**
     * Chooses between the update dialog and opening the main screen; a missing field, or a
     * response with no Android entry, throws and lands in the catch, which opens MainActivity and
     * closes the splash.
     */
    @Override
    public void OnCheckUpdateVersionAsyncTaskPostExecute( JSONObject resultMarket ) {
        try {
            Integer deviceType = 0;

            // 안드로이드 기기일경우
            JSONArray arr = resultMarket.getJSONArray("Data");

            // Use the Android entry only
            JSONObject arrayItem = null;
            // If several entries have DeviceType 1 the last one is used, since the loop does not
            // stop on a match.
            for(int i=0;i<arr.length();i++) {
                deviceType = arr.getJSONObject(i).getInt("DeviceType");
                if (deviceType == 1) // Android
                {
                    arrayItem = arr.getJSONObject(i);
                }
            }

            String marketVersion = arrayItem.getString("Version");
            Integer updateType = arrayItem.getInt("UpdateType");

            String version = AppInfoHelper.getCurrentAppVersion(this);

            // Compared part by part, so that 1.10 is newer than 1.9; a missing part counts as 0
            String[] partsServer = marketVersion.split("\\.");
            String[] partsOfficial = version.split("\\.");
            int verServer = 0;
            int verOfficial = 0;
            // The loop stops at the first differing part; e.g. server "2.0" against app "2.0.1"
            // compares 2=2, 0=0, then 0<1, so no update is offered.
            for (int i = 0; verServer == verOfficial && i < Math.max(partsServer.length, partsOfficial.length); i++) {
                verServer = i < partsServer.length ? Integer.parseInt(partsServer[i]) : 0;
                verOfficial = i < partsOfficial.length ? Integer.parseInt(partsOfficial[i]) : 0;
            }

            // Only a strictly newer store version shows the dialog; an equal or older one opens
            // the main screen.
            if (verServer > verOfficial) {
                showUpdateAlertView(updateType, this);
            } else {

                // 버전이 최신일때.
                StartMainActivity();
                SplashActivity.this.finish();
            }
        } catch (Exception e) {
            Log.e("Alrazo", e.getMessage());
            StartMainActivity();
            SplashActivity.this.finish();
        }
    }

    /**
     * A failed store check does not block startup.
     */
    @Override
    public void OnCheckUpdateVersionAsyncTaskFail()
    {
        StartMainActivity();
        SplashActivity.this.finish();
    }

    //Mobile framework version checker
    private void checkVersionCode(){

        // Pair stored by the last successful config download; on first run "0.0" and "" are sent
        // and compared instead.
        String currentVersionCode = PreferenceUtil.instance(SplashActivity.this).getValue("versionCode");
        String currentVersionDate = PreferenceUtil.instance(SplashActivity.this).getValue("versionDate");

        if(currentVersionCode == null){currentVersionCode = "0.0";}
        if(currentVersionDate == null){currentVersionDate = "";}
        new CheckVersionAsyncTask(currentVersionCode, currentVersionDate, this).execute();
    }

    /**
     * Runs its decision on the main looper; the config is downloaded again whenever either the
     * version or the date differs from the stored pair, e.g. the same version with a new date
     * still refreshes, and otherwise setRegion works from the stored lists.
     */
    @Override
    public void OnCheckVersionAsyncTaskPostExecute( final JSONObject resultMarket, final String currentVersion, final String currentDate ) {
        Log.e("Alrazo", "checkresource currentVersion = "+currentVersion+ " currentDate = "+ currentDate+ " resultMarket: "+ resultMarket);

        // handleMessage 처리시 Current Thread가 메인 스레드 거나 Handler가 메인 스레드에 연결 되었를 경우에만 가능.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String apiVersion = resultMarket.getString("Version");
                    String apiDate = resultMarket.getString("Date");

                    boolean needsUpdate = (!currentVersion.equals(apiVersion) || !currentDate.equals(apiDate));

                    if(needsUpdate){

                        requestVersionConfig(apiVersion, apiDate);
                    } else {
                        setRegion(false, null, null, null, null, null);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the failure dialog after RETRY_MILLISECONDS on the main looper; Retry reruns the check
     * with the same stored pair, whose result comes back through these same callbacks.
     */
    @Override
    public void OnCheckVersionAsyncTaskFail(String currentVersion, String currentDate) {

        Handler mainHandler = new Handler(Looper.getMainLooper());
        final Runnable delayedTask = new Runnable() {
            @Override
            public void run() {
                final Activity top_activity = MyApplication.getAppLifeCycleHandler().lastVisibleActivity();

                String networkLastErrMsg = getString(R.string.network_error_last); // 네트워크 오류로 인해 서비스를 이용할수 없습니다.
                String btnRetry = getString(R.string.common_retry);
                String btnClose = getString(R.string.common_close);

                // Localized labels are looked up under key@language and fall back to the bundled
                // strings.
                if (language != null){
                    btnRetry = ( PreferenceUtil.instance(SplashActivity.this).getValue("common_retry@"+language) !=null ? PreferenceUtil.instance(SplashActivity.this).getValue("common_retry@"+language) :btnRetry);
                    btnClose = ( PreferenceUtil.instance(SplashActivity.this).getValue("common_close@"+language) !=null ? PreferenceUtil.instance(SplashActivity.this).getValue("common_close@"+language) :btnClose);
                    networkLastErrMsg = ( PreferenceUtil.instance(SplashActivity.this).isExist("network_error_last@"+language) !=null ? PreferenceUtil.instance(SplashActivity.this).isExist("network_error_last@"+language) :networkLastErrMsg);
                }

                // 네트워크 오류 dialog 생성
                checkVersionFailCount++;
                // The counter is incremented before this test, so failures one and two get Retry
                // and Close, the third and later only Close.
                if( checkVersionFailCount <= 2 )
                {
                    String networkErrMsg = getString(R.string.network_error);// 네트워크 상태 불안정
                    if (language != null){
                        btnRetry = ( PreferenceUtil.instance(SplashActivity.this).getValue("common_retry@"+language) !=null ? PreferenceUtil.instance(SplashActivity.this).getValue("common_retry@"+language) :btnRetry);
                        btnClose = ( PreferenceUtil.instance(SplashActivity.this).getValue("common_close@"+language) !=null ? PreferenceUtil.instance(SplashActivity.this).getValue("common_close@"+language) :btnClose);
                        networkErrMsg = ( PreferenceUtil.instance(SplashActivity.this).isExist("network_error@"+language) !=null ? PreferenceUtil.instance(SplashActivity.this).isExist("network_error@"+language) :networkErrMsg);

                    }

                    final AlertDialog.Builder alert = DefaultAlertDialogHelper.createAlertDialogBuilderWith(top_activity,getString(R.string.app_name), networkErrMsg );
                    alert.setCancelable( false ); // 이벤트 가로채기( back , menu )
                    alert.setPositiveButton(btnRetry,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            new CheckVersionAsyncTask(currentVersion, currentDate, SplashActivity.this).execute(); // Retry.
                        }
                    });

                    alert.setNegativeButton(btnClose,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            // Finishes this activity and those below it with the same affinity,
                            // then ends the process.
                            finishAffinity();
                            System.exit(0);
                        }
                    });

                    showAlertDialog(alert.create());
                }
                else
                {
                    final AlertDialog.Builder alert = DefaultAlertDialogHelper.createAlertDialogBuilderWith(top_activity, getString(R.string.app_name), networkLastErrMsg);
                    alert.setCancelable(false);
                    alert.setPositiveButton(btnClose, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finishAffinity();
                            System.exit(0);
                        }
                    });

                    showAlertDialog(alert.create());
                }
            }
        };

        mainHandler.postDelayed( delayedTask, RETRY_MILLISECONDS);
    }

    /**
     * Starts the config download; a null version skips it, and no later step is started.
     */
    public void requestVersionConfig( String version, String date ) throws Exception {
        Log.e("Alrazo","checkresourceVer requestVersionConfig:  " + version + " "+date);
        
        if(version != null ){
            new RequestVersionConfigAsyncTask( version,  date, this).execute();
        }
    }

    /**
     * Forwards a link to the last visible activity as MainActivity; a null link or no visible
     * activity does nothing.
     */
    public void requestNavigateLinkUrl( String linkUrl ){
        if( linkUrl == null ) {
            return;
        }

        MainActivity activity =(MainActivity) MyApplication.getAppLifeCycleHandler().lastVisibleActivity();
        if( activity != null ) {
            activity.requestNavigateLinkUrl(linkUrl);
        }
    }

    /**
     * Stores the downloaded config in preferences and then calls setRegion; a null result does
     * nothing, and an exception while parsing is only logged.
     */
    @Override
    public void OnRequestVersionConfigAsyncTaskPostExecute( JSONObject result, String version, String date ){

        if(result != null ){
            try {
                JSONArray jisasList = new JSONArray();
                JSONArray jisasLanguages = new JSONArray();
                JSONArray jisasText = new JSONArray();
                JSONArray resourcesList = new JSONArray();
                JSONArray languageText = new JSONArray();
                JSONObject jsonResult = result.getJSONObject("Data");

                String defaultCode = null;
                String defaultLanguage = null;

                // 리소스 파일 저장 - JISAS
                JSONArray jisas = jsonResult.getJSONArray("jisas");
                // For each region code, its domain and SSL port go under domain@code and
                // ssl_port@code, which setRegion reads for the chosen region.
                for( int i=0; i<jisas.length(); i++ )
                {
                    // JISAS
                    String code = jisas.getJSONObject(i).get("code").toString();
                    String domain = jisas.getJSONObject(i).get("domain").toString();
                    String text = jisas.getJSONObject(i).get("text").toString();
                    String sslPort = jisas.getJSONObject(i).get("ssl_port").toString();
                    JSONArray languages = jisas.getJSONObject(i).getJSONArray("languages");

                    PreferenceUtil.instance(SplashActivity.this).putKeyValue("ssl_port@" + code, sslPort);
                    PreferenceUtil.instance(SplashActivity.this).putKeyValue("domain@" + code, domain);
                    String strLang = "";
                    // Languages are joined with a trailing bar, e.g. ["ko-KR","en-US"] becomes
                    // "ko-KR|en-US|".
                    for( int j=0; j < languages.length(); j++ )
                    {
                        strLang += languages.getString(j)+"|";
                    }

                    jisasList.put( code );
                    jisasText.put( text );
                    jisasLanguages.put( strLang );

                    // If several regions are marked default, the last one written wins.
                    if (jisas.getJSONObject(i).getBoolean("isDefault") == true) //DefaultCode
                    {
                        Log.e("Alrazo", "checkresource defaultCode = " + jisas.getJSONObject(i).get("code").toString());

                        defaultCode = jisas.getJSONObject(i).get("code").toString();

                        PreferenceUtil.instance(SplashActivity.this).putKeyValue("defaultCode", defaultCode);

                    }
                }

                PreferenceUtil.instance(SplashActivity.this).putKeyValue("jisasList", jisasList.toString() );
                PreferenceUtil.instance(SplashActivity.this).putKeyValue("jisasTextList", jisasText.toString() );
                PreferenceUtil.instance(SplashActivity.this).putKeyValue("jisasLanguagesList", jisasLanguages.toString() );

                // 리소스 파일 저장
                JSONArray resources = jsonResult.getJSONArray("resources");

                // Each resource item is stored as key@code, e.g. key common_ok in resource en-US
                // becomes common_ok@en-US, the form the dialogs look up with language.
                for( int i=0; i<resources.length(); i++ ){

                    // Resource Code List
                    String code = ((JSONObject)(resources.get(i))).get("code").toString();
                    String text = ((JSONObject)(resources.get(i))).get("text").toString();
                    resourcesList.put( code );
                    languageText.put( text );
                    if( resources.getJSONObject(i).getBoolean("isDefault") == true  )//Default setting
                    {
                        defaultLanguage = ((JSONObject)(resources.get(i))).get("code").toString();
                        Log.e("Alrazo","checkresource defaultLanguage = "+ defaultLanguage);
                        PreferenceUtil.instance(SplashActivity.this).putKeyValue("defaultLanguage", defaultLanguage);
                    }

                    JSONArray resourcesItem = ((JSONObject)(resources.get(i))).getJSONArray("items");

                    for( int j=0;j<resourcesItem.length(); j++ ){
                        JSONObject item = resourcesItem.getJSONObject(j);

                        String key = item.getString("key");
                        String value = item.getString("value");
                        PreferenceUtil.instance(SplashActivity.this).putKeyValue(key+"@"+code, value);

                    }
                }
                PreferenceUtil.instance(SplashActivity.this).putKeyValue("languageList", resourcesList.toString());
                PreferenceUtil.instance(SplashActivity.this).putKeyValue("languageTextList", languageText.toString());
                // Version and date are written only after every entry has parsed, so an exception
                // above keeps the old pair and the next launch downloads again.
                PreferenceUtil.instance(SplashActivity.this).putKeyValue("versionCode", version);
                PreferenceUtil.instance(SplashActivity.this).putKeyValue("versionDate", date);

                // With isFailed false, setRegion reloads the lists just stored instead of using
                // these arguments.
                setRegion(false, jisasList, jisasLanguages,resourcesList,defaultCode,defaultLanguage);
            }
            catch (Exception e)
            {
                Log.e("Alrazo",e.getMessage());
            }
        }
    }

    /**
     * Mirrors OnCheckVersionAsyncTaskFail with its own counter; Retry repeats the download for the
     * same version and date.
     */
    @Override
    public void  OnRequestVersionConfigAsyncTaskFail( final String version, final String date){


        final Handler mainHandler = new Handler(Looper.getMainLooper());

        final Runnable delayedTask = new Runnable() {
            @Override
            public void run() {
                // Counted before the check below, so the first two failures offer Retry and later
                // ones only Close.
                versionConfigFailCount++;
                final Activity top_activity = MyApplication.getAppLifeCycleHandler().lastVisibleActivity();

                String btnRetry = getString(R.string.common_retry);
                String btnClose = getString(R.string.common_close);
                // English fallback when no localized last-error text is stored.
                String networkLastErrMsg = "Quits the application";

                if (language != null){
                    btnRetry = ( PreferenceUtil.instance(SplashActivity.this).getValue("common_retry@"+language) !=null ? PreferenceUtil.instance(SplashActivity.this).getValue("common_retry@"+language) :btnRetry);
                    btnClose = ( PreferenceUtil.instance(SplashActivity.this).getValue("common_close@"+language) !=null ? PreferenceUtil.instance(SplashActivity.this).getValue("common_close@"+language) :btnClose);
                    networkLastErrMsg = ( PreferenceUtil.instance(SplashActivity.this).isExist("network_error_last@"+language) !=null ? PreferenceUtil.instance(SplashActivity.this).isExist("network_error_last@"+language) :networkLastErrMsg);

                }

                // 네트워크 오류 dialog 생성
                if( versionConfigFailCount <= 2 )
                {
                    String networkErrMsg = getString(R.string.network_error);// 네트워크 상태 불안정
                    if (language != null){
                        btnRetry = ( PreferenceUtil.instance(SplashActivity.this).getValue("common_retry@"+language) !=null ? PreferenceUtil.instance(SplashActivity.this).getValue("common_retry@"+language) :btnRetry);
                        btnClose = ( PreferenceUtil.instance(SplashActivity.this).getValue("common_close@"+language) !=null ? PreferenceUtil.instance(SplashActivity.this).getValue("common_close@"+language) :btnClose);
                        networkErrMsg = ( PreferenceUtil.instance(SplashActivity.this).isExist("network_error@"+language) !=null ? PreferenceUtil.instance(SplashActivity.this).isExist("network_error@"+language) :networkErrMsg);

                    }
                    final AlertDialog.Builder alert = DefaultAlertDialogHelper.createAlertDialogBuilderWith(top_activity,getString(R.string.app_name), networkErrMsg );
                    alert.setCancelable( false ); // 이벤트 가로채기( back , menu )
                    alert.setPositiveButton(btnRetry,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            new RequestVersionConfigAsyncTask( version, date, SplashActivity.this ).execute(); // Retry.
                        }
                    });

                    alert.setNegativeButton(btnClose,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            finishAffinity();
                            System.exit(0);
                        }
                    });

                    showAlertDialog(alert.create());
                }
                else
                {
                    final AlertDialog.Builder alert = DefaultAlertDialogHelper.createAlertDialogBuilderWith(top_activity,getString(R.string.app_name), networkLastErrMsg);
                    alert.setCancelable(false);

                    alert.setPositiveButton(btnClose, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            finishAffinity();
                            System.exit(0);

                        }
                    });

                    showAlertDialog(alert.create());
                }
            }
        };

        mainHandler.postDelayed( delayedTask, RETRY_MILLISECONDS);
    }

    /**
     * Parses one bundled asset as JSON: "version" selects resourceVersion.json and "config"
     * selects resourceConfig.json. The stream is read with a single read sized by available(), and
     * read or parse errors return null.
     */
    private JSONObject chinaConfig(String item){
        JSONObject chinaConfig = null;
        AssetManager assets = getResources().getAssets();
        InputStream open = null;

        try{
            if("version".equals(item)){
                open = assets.open("resourceVersion.json");
            }else if("config".equals(item)){

                open = assets.open("resourceConfig.json");
            }

            int size = open.available();
            byte[] buffer = new byte[size];
            open.read(buffer);
            open.close();
            String json = new String(buffer, "UTF-8");

            chinaConfig = new JSONObject(json);
        } catch (IOException e) {
            e.printStackTrace();
        }catch(JSONException e) {
            e.printStackTrace();
        }

        return chinaConfig;
    }

    /**
     * Builds the store-update dialog; localized texts are used only when update_to_new_force@ plus
     * the language is stored and non-empty, otherwise all four texts are the English ones below.
     */
    private void showUpdateAlertView( Integer updateType , Context context ) {

        String msgValue_ask;
        final String negativeBtnLable;
        final String positiveBtnLable;
        String language_locale = PreferenceUtil.instance(SplashActivity.this).getLocale();

        // Assigns the inherited language field, so later lookups also use the stored locale.
        if (language == null) {
            language = language_locale;
        }

        String msgValue_force = PreferenceUtil.instance(SplashActivity.this).isExist("update_to_new_force@"+language);
        boolean value_force = (msgValue_force ==null || msgValue_force.isEmpty() == true ? false : true);
        if( value_force )
        {
            msgValue_ask = PreferenceUtil.instance(SplashActivity.this).isExist("update_to_new_ask@"+language);
            positiveBtnLable = PreferenceUtil.instance(SplashActivity.this).isExist("common_update@" + language);
            negativeBtnLable = PreferenceUtil.instance(SplashActivity.this).isExist("common_no@" + language);
        }
        else
        {
            msgValue_force = "A new update has been released.\nYou can use the app after update.";
            msgValue_ask = "A new update has been released.\nWould you like to update now?";
            positiveBtnLable =  "Update";
            negativeBtnLable = "No";
        }

        // The positive button opens the app's store page through a market URI; the message is set
        // per update type below.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage("")
                .setPositiveButton(positiveBtnLable,new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //AosApp 정보창 열기
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                        startActivity( intent );
                    }
                });

        builder.setCancelable(false);
        // Returning true consumes every key, so Back cannot close the dialog.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });

        switch (updateType) {
            // Optional update: the negative button continues to MainActivity.
            case 1://선택업데이트
                builder.setMessage(msgValue_ask)
                .setNegativeButton(negativeBtnLable,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //업데이트 안함눌렀을 때 처리할 내용 - 즉 넘어가는 처리를 해야 합니다.
                        StartMainActivity();
                        SplashActivity.this.finish();
                        dialog.dismiss();
                    }
                })
                .show();
                break;

            // Forced update: only the store button is offered, so the splash stays.
            case 2://강제업데이트
                builder.setMessage(msgValue_force);
                builder.show();
                break;

            // Any other type opens the main screen without a dialog.
            default://Nothing
                StartMainActivity();
                SplashActivity.this.finish();
                break;
        }
    }
}
