/*
 * Drives a full cold start under Robolectric: it stores the local ShopServer's URL, starts
 * whatever activity the launcher intent names, and then loops, answering permission requests and
 * dialogs, until an intent for MainActivity appears. It then builds that activity and prints the
 * URL of the fragment in its container. AsyncTasks wait on a paused executor and are released once
 * per step, together with 100 ms of main-looper time, so background work and UI move forward in
 * small steps. If 600 steps pass without the main screen, it fails with an AssertionError.
 */
package com.alrazo.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.Button;

import com.alrazo.android.app.utils.PreferenceUtil;
import com.alrazo.android.app.views.activities.main.MainActivity;
import com.alrazo.android.app.views.fragments.webview.WebViewFragmentBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import shopserver.ShopServer;

/**
 * Starts the app under Robolectric against the shop server's stand-in and plays the device's and
 * the user's part until the main screen shows. Not one of the tests: run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {
    @Test
    public void launch() throws Exception {
        // try-with-resources closes the server however the run ends, including on the
        // AssertionError.
        try (ShopServer server = new ShopServer(ShopServer.DATA_FILE)) {
            Application app = RuntimeEnvironment.getApplication();
            // Stored before any activity starts, so the app's first request goes to the local
            // server.
            PreferenceUtil.instance(app).putUrl(server.getUrl());
            System.out.println("Shop server stand-in: " + server.getUrl());
            PausedExecutorService executor = new PausedExecutorService();
            // Tasks run only when executor.runAll is called in the loop, which keeps background
            // completion in step with looper time.
            ShadowPausedAsyncTask.overrideExecutor(executor);
            // Reports the draw-over-other-apps permission as granted, which the loop has no
            // request to answer.
            ShadowSettings.setCanDrawOverlays(true);

            // The entry activity is looked up from the package's launch intent rather than named,
            // so the run follows whatever entry point the manifest declares.
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity splash = Robolectric.buildActivity(
                    Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                    .setup().get();
            System.out.println("Started " + splash.getClass().getSimpleName());

            // Identity set: each request or dialog is answered once even while it stays the latest
            // across many steps, and two equal-looking ones still count separately.
            Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
            for (int step = 0; step < 600; step++) {
                ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
                if (request != null && seen.add(request)) {
                    System.out.println("Permissions asked: " + Arrays.toString(request.requestedPermissions));
                    // The shadow only records the request, so the result is delivered by hand with
                    // every permission granted.
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                    int[] granted = new int[request.requestedPermissions.length];
                    Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                    splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                }
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // isShowing skips a dismissed dialog that is still the latest; the positive button
                // is the one pressed.
                if (dialog != null && dialog.isShowing() && seen.add(dialog)) {
                    Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " | " + shadowOf(dialog).getMessage()
                            + " | buttons: " + positive.getText()
                            + (negative.getVisibility() == Button.VISIBLE ? ", " + negative.getText() : ""));
                    System.out.println("Pressed: " + positive.getText());
                    positive.performClick();
                }
                Intent next = shadowOf(app).getNextStartedActivity();
                // An intent without a component is implicit and aimed at another app; it is
                // printed and the loop goes on.
                if (next != null && next.getComponent() == null) {
                    System.out.println("Asked another app: " + next);
                } else if (next != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                    MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
                    // One second of looper time lets the first fragment transaction and its
                    // animator finish before the container is read.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    WebViewFragmentBase gate = (WebViewFragmentBase) main.getSupportFragmentManager()
                            .findFragmentById(R.id.container);
                    System.out.println("Main screen shows: " + gate.getUrl());
                    return;
                }
                // With 100 ms per step, 600 steps give about 60 s of simulated main-looper time.
                executor.runAll();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            throw new AssertionError("The main screen did not show");
        }
    }
}
