/*
 * Runs the launch screen. onCreate reads the saved locale and region and lets the subclass look at
 * push data. On a fresh launch it shows the splash layout. Otherwise it passes push and intent
 * data to the subclass and finishes at once. On a fresh launch, the subclass's consent dialog is
 * shown unless consent is already stored; this class does not go on from that dialog itself, and
 * continueInitialization is protected so a subclass can resume the flow. From there, Android M and
 * later request missing runtime permissions, and every path ends in a delayed call to
 * onSplashFinished.
 */
package com.alrazo.android.app.views.activities.splash;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alrazo.android.app.R;
import com.alrazo.android.app.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class SplashActivityBase extends AppCompatActivity {
    /**
     * Delay in milliseconds before onSplashFinished, so 2000 means two seconds. It is protected
     * and not final, so a subclass can change it before SplashDelay posts.
     */
    protected int SPLASH_TIME = 2000;
    public String language = null;
    public String region = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity. It is
     * kept in a field so onDestroy can drop a pending splash runnable.
     */
    private final Handler splashDelayHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        language = PreferenceUtil.instance(this).getLocale();
        region = PreferenceUtil.instance(this).getRegion();

        // Runs before the launch check, so it happens on both branches.
        checkForPushNotification();
        if (isAppJustLaunched()) {
            setContentView(R.layout.layout_splashscreen);
            if(!PreferenceUtil.instance(getApplicationContext()).hasAgreedForPushRegistration()){
                showAllowPushRegistrationDialog();
            } else {
                continueInitialization();
            }
        } else {
            // Not a fresh launch: no layout is set, push data is handled before intent data, and
            // the activity closes right away.
            processPushNotification();
            CheckIntentData();
            finish();
        }
    }

    protected void continueInitialization() {
        // Runtime permission requests only exist from API 23, so older devices skip straight to
        // the delay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            checkPermission();
        } else {
            SplashDelay();
        }
    }

    /**
     * Collects each dangerous permission not yet granted. Overlay drawing is not a runtime
     * permission, so instead this opens the system overlay settings screen with request code 11 as
     * a side effect; it is never in the returned list, and each call opens it again while overlay
     * drawing is off.
     */
    private List<String> getPermissionsToRequest() {
        List<String> permissions = new ArrayList<>();
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CALL_PHONE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(permissionIntent, 11);
        }
        return permissions;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 11 matches the overlay settings screen started in getPermissionsToRequest.
        if(requestCode == 11){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Settings.canDrawOverlays(this);
            }
        }
    }

    private void checkPermission() {
        List<String> permissions = getPermissionsToRequest();
        // An empty list means everything is granted, so no system dialog appears. For example, if
        // only CAMERA is missing, a one-element array is requested with code 998.
        if(permissions.size() > 0){
            String[] arr_req_permissions = new String[permissions.size()];
            permissions.toArray(arr_req_permissions);
            ActivityCompat.requestPermissions(this, arr_req_permissions, 998);
        } else {
            SplashDelay();
        }
    }

    /**
     * Posts onSplashFinished through splashDelayHandler after SPLASH_TIME. With 2000 it fires two
     * seconds later, unless onDestroy removes it first.
     */
    private void SplashDelay(){
        final Runnable r = new Runnable() {
            public void run() {
                onSplashFinished();
            }
        };
        splashDelayHandler.postDelayed(r, SPLASH_TIME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash left before its delay ends does not go on to the settings sync
        splashDelayHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 998 matches checkPermission. grantResults is not read, so the splash goes on
        // whether the user granted or denied.
        if(requestCode == 998) {
            SplashDelay();
        }
    }

    /**
     * The isFinishing check keeps a dialog off a closing activity. Any exception from show is
     * printed and swallowed.
     */
    protected void showAlertDialog(AlertDialog dialog) {
        try {
            if (!this.isFinishing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract void CheckIntentData();
    protected abstract void checkForPushNotification();
    protected abstract void onSplashFinished();
    protected abstract void showAllowPushRegistrationDialog();
    protected abstract boolean isAppJustLaunched();
    protected abstract void processPushNotification();
}
