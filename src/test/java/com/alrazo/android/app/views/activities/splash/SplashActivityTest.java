/*
 * Tests SplashActivity start-up under Robolectric against an in-process ShopServer. The server
 * rereads a temporary JSON data file on every request, so each test reshapes the server's answers
 * by editing that file. Background tasks wait on a paused executor, and the main looper is
 * advanced in fixed steps, so each test decides when network work and delayed callbacks happen.
 * Each launch builds a fresh splash and destroys the previous one. The launch answers the
 * permission request, runs ten simulated seconds, and then checks preferences, dialogs, applied
 * locale, the domain constants in Consts, and whether MainActivity was started.
 */
package com.alrazo.android.app.views.activities.splash;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.alrazo.android.app.R;
import com.alrazo.android.app.TestSupport;
import com.alrazo.android.app.asynctasks.CheckUpdateVersionAsyncTask;
import com.alrazo.android.app.asynctasks.CheckUpdateVersionAsyncTaskPostHandler;
import com.alrazo.android.app.common.Consts;
import com.alrazo.android.app.utils.PreferenceUtil;
import com.alrazo.android.app.views.activities.main.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Changes the parsed server data in place; it may throw so lambdas can call JSON methods that
     * declare checked exceptions.
     */
    interface Edit {
        void apply(JSONObject data) throws Exception;
    }

    /**
     * Background tasks queue here and run only when the test calls runAll, so network work never
     * finishes on its own between assertions.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    /**
     * Kept so the next build can tear the previous splash down first.
     */
    private ActivityController<SplashActivity> controller;
    private ShopServer server;
    /**
     * The temporary data file the server reads on every request; edit rewrites it.
     */
    private Path data;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStaticState();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // Robolectric reports the overlay permission as granted, so start-up does not stop on it.
        ShadowSettings.setCanDrawOverlays(true);
        data = Files.createTempFile("shop-server", ".json");
        // A no-op edit copies the bundled data into the empty temp file before the server answers
        // anything.
        edit(d -> { });
        server = new ShopServer(data);
        // Consent is stored up front so that most tests skip the push-consent dialog; the first
        // test clears it itself.
        clearPrefs(true);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        executor.shutdown();
        Files.delete(data);
    }

    @Test
    public void firstLaunchAsksPushConsentThenPermissions() throws Exception {
        // Both answers are tried; clearPrefs(false) drops the stored consent so that the dialog
        // appears again on each pass.
        for (boolean agree : new boolean[] {true, false}) {
            clearPrefs(false);
            // build, not launch, because launch would already answer a permission request, while
            // this test checks that none is asked before the dialog is answered.
            SplashActivity splash = build(null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(splash.getString(R.string.common_agree_to_push), message(dialog));
            assertNull(shadowOf(splash).getLastRequestedPermission());
            click(dialog, agree ? BUTTON_POSITIVE : BUTTON_NEGATIVE);
            // Either button records that a choice was made, and the stored value follows the
            // button; only then is the permission request sent.
            assertTrue(prefs().hasAgreedForPushRegistration());
            assertEquals(agree, prefs().getAgreedForPushRegistration());
            assertEquals(998, shadowOf(splash).getLastRequestedPermission().requestCode);
        }
    }

    @Test
    public void changedConfigDateFetchesConfigAndSameVersionSkipsIt() throws Exception {
        // No region is stored, so the Korean system locale decides the region as kr.
        Locale.setDefault(Locale.KOREA);
        // The stored config date is older than the one in the server data, which makes the splash
        // fetch the config; the stored value afterwards is the server's date.
        prefs().putKeyValue("versionCode", "2");
        prefs().putKeyValue("versionDate", "2026-11-01");
        SplashActivity splash = launch(null);
        assertEquals("m.kr.shop.example", prefs().getValue("domain@kr"));
        assertEquals("[\"us\",\"kr\"]", prefs().getValue("jisasList"));
        assertEquals("OK", prefs().getValue("common_ok@en-us"));
        assertEquals("2026-12-01", prefs().getValue("versionDate"));
        assertRegion(splash, "kr", "ko-kr", Locale.KOREA);
        // The kr domain carries a port on its https URL only.
        assertDomain("m.kr.shop.example", ":8443");
        assertMainStarted(splash, null);

        // edit starts again from the bundled data, so this drops only /api/config, which then
        // answers 404. Since the stored date now matches, the launch must not need the config and
        // still reaches MainActivity, passing the deep link on as the intent's data.
        edit(d -> d.remove("/api/config"));
        Uri link = Uri.parse("alrazo://open?url=https%3A%2F%2Fm.shop.example%2Fus%2Fm%2Fshop");
        assertMainStarted(launch(link), link);
    }

    @Test
    public void newerAndroidVersionOffersOrForcesUpdate() throws Exception {
        // Update type 1 gives an optional update: the dialog blocks MainActivity until it is
        // declined.
        appVersion("1.0.1", 1);
        SplashActivity splash = launch(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version is out. Update now?", message(dialog));
        assertNull(shadowOf(splash).getNextStartedActivity());
        click(dialog, BUTTON_NEGATIVE);
        assertMainStarted(splash, null);

        // Update type 2 hides the decline button and keeps the splash from moving on.
        appVersion("1.1", 2);
        splash = launch(null);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new version is out. Please update to go on.", message(dialog));
        assertNotEquals(View.VISIBLE, dialog.getButton(BUTTON_NEGATIVE).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // A version the app is not behind is ignored even when forced, and so is the other device
        // type's forced 9.0.0.
        appVersion("0.9.10", 2);
        assertMainStarted(launch(null), null);
    }

    @Test
    public void serverDownOffersRetryTwiceThenGivesUp() {
        // With the server closed, every request fails to connect.
        server.close();
        SplashActivity splash = launch(null);
        for (int i = 0; i < 2; i++) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(splash.getString(R.string.network_error), message(dialog));
            assertEquals(View.VISIBLE, dialog.getButton(BUTTON_NEGATIVE).getVisibility());
            click(dialog, BUTTON_POSITIVE);
            // After retry is clicked, 4.9 s pass with the same dialog still latest, so no new
            // failure is reported that soon; run then gives the retry ten more seconds, which is
            // enough to show the next dialog.
            executor.runAll();
            TestSupport.idleFor(4900);
            assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
            run();
        }
        // After two retries, the last dialog has no cancel button and MainActivity never starts.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.network_error_last), message(last));
        assertNotEquals(View.VISIBLE, last.getButton(BUTTON_NEGATIVE).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void regionPrefersStoredChoiceThenSystemLocaleThenDefaults() throws Exception {
        prefs().putRegion("kr");
        prefs().putLocale("ko-kr");
        assertRegion(launch(null), "kr", "ko-kr", Locale.KOREA);
        assertDomain("m.kr.shop.example", ":8443");

        // With the stored region cleared, a French system locale matches no region, so the
        // defaults us / en-us apply and the domain gets no port.
        clearPrefs(true);
        Locale.setDefault(Locale.FRANCE);
        assertRegion(launch(null), "us", "en-us", Locale.US);
        assertDomain("m.shop.example", "");
    }

    @Test
    public void updateCheckFailsOnBadStatusOrBadJson() throws Exception {
        // Port 0 picks a free loopback port. Requests whose path starts with /junk get 200 with an
        // HTML body, and every other path gets 500.
        HttpServer bad = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bad.createContext("/", x -> {
            byte[] body = "<html>".getBytes(UTF_8);
            x.sendResponseHeaders(x.getRequestURI().getPath().startsWith("/junk") ? 200 : 500, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        bad.start();
        String base = "http://" + bad.getAddress().getAddress().getHostAddress() + ":" + bad.getAddress().getPort();
        List<Object> got = new ArrayList<>();
        // Records, in call order, the size of the Data array on success or "fail" on failure.
        CheckUpdateVersionAsyncTaskPostHandler handler = new CheckUpdateVersionAsyncTaskPostHandler() {
            @Override
            public void OnCheckUpdateVersionAsyncTaskPostExecute(JSONObject result) {
                got.add(result.optJSONArray("Data").length());
            }

            @Override
            public void OnCheckUpdateVersionAsyncTaskFail() {
                got.add("fail");
            }
        };
        try {
            // The bundled server answers with two version entries; /status yields 500; /junk
            // yields 200 with a body that is not JSON.
            for (String url : new String[] {server.getUrl(), base + "/status", base + "/junk"}) {
                prefs().putUrl(url);
                new CheckUpdateVersionAsyncTask(handler).execute();
                // Each task is run to completion before the next starts, so the entries in got
                // follow the URL order.
                executor.runAll();
                TestSupport.idle();
            }
        } finally {
            // Stopped in finally so its port is released even when a task throws.
            bad.stop(0);
        }
        assertEquals(Arrays.asList(2, "fail", "fail"), got);
    }

    private static PreferenceUtil prefs() {
        return TestSupport.preferences();
    }

    private void clearPrefs(boolean agreed) {
        // Wipes every stored value, then points the app at the running server again so that no
        // launch can reach another host.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_preferences", 0).edit().clear().commit();
        prefs().putUrl(server.getUrl());
        if (agreed) {
            prefs().putHasAgreedForPushRegistration(true);
        }
    }

    private void edit(Edit edit) throws Exception {
        // Always reads the bundled file rather than the current temp copy, so edits never build on
        // one another.
        JSONObject d = new JSONObject(new String(Files.readAllBytes(ShopServer.DATA_FILE), UTF_8));
        edit.apply(d);
        Files.write(data, d.toString().getBytes(UTF_8));
    }

    /** Android's entry gets the given version; the other device type always asks a forced 9.0.0. */
    private void appVersion(String android, int updateType) throws Exception {
        edit(d -> {
            JSONArray versions = d.getJSONObject("/api/app/version").getJSONArray("Data");
            // Only the entry at index 1 is Android's; index 0 belongs to the other device type.
            versions.getJSONObject(0).put("Version", "9.0.0").put("UpdateType", 2);
            versions.getJSONObject(1).put("Version", android).put("UpdateType", updateType);
        });
    }

    private SplashActivity build(Uri uri) {
        if (controller != null) {
            // Only one splash is alive at a time; the old one is taken through pause, stop and
            // destroy.
            controller.pause().stop().destroy();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).setData(uri);
        // setup runs create, start and resume; a null uri leaves the intent without data.
        controller = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        return controller.get();
    }

    /** Starts the splash, answers its permission request and lets 10 s of start-up run. */
    private SplashActivity launch(Uri uri) {
        SplashActivity splash = build(uri);
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // A new int array is all zeros, which is PERMISSION_GRANTED, so every requested permission
        // counts as granted.
        splash.onRequestPermissionsResult(998, asked, new int[asked.length]);
        // Forgets activities started so far, so assertMainStarted sees only what the start-up run
        // launches.
        shadowOf(splash).clearNextStartedActivities();
        run();
        return splash;
    }

    private void run() {
        // Ten rounds of running queued tasks and then advancing the main looper by one second;
        // results posted back from a task are handled in the same round.
        for (int i = 0; i < 10; i++) {
            executor.runAll();
            TestSupport.idleFor(1000);
        }
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idles so that work posted by the click handler runs before the caller asserts.
        TestSupport.idle();
    }

    private static String message(AlertDialog dialog) {
        // A dismissed dialog would still be the latest one, so its being shown is checked before
        // its text is read.
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    private static void assertMainStarted(Activity splash, Uri data) {
        // Consumes the next started activity; null data means the splash passed on no deep link.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(data, next.getData());
    }

    private static void assertRegion(Activity splash, String region, String locale, Locale applied) {
        assertEquals(region, prefs().getRegion());
        assertEquals(locale, prefs().getLocale());
        // The locale actually applied to the splash's resources, not just the stored tag.
        assertEquals(applied, splash.getResources().getConfiguration().getLocales().get(0));
    }

    private static void assertDomain(String host, String port) {
        assertEquals(host, Consts.ALRAZO_DOMAIN_ORIGIN);
        assertEquals("http://" + host, Consts.URL_ALRAZO_DOMAIN);
        // Only the https URL carries the port; the http URL and the bare origin never do.
        assertEquals("https://" + host + port, Consts.URL_SECURE_ALRAZO_DOMAIN);
    }
}
