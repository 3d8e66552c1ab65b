/*
 * Each test resets to a stored region and starts MainActivity. It then reaches the page's bridge
 * through the "Android" JavaScript interface on the current WebView and calls it the way page
 * script would. Results are checked through the fragment in the container, the WebView's last
 * loaded URL, and stored preferences. Every call that posts work is followed by a one-second idle
 * so that fragment transactions and loads finish first. QR tests encode a real code with ZXing and
 * hand the bitmap to ScanQrActivity as a camera result.
 */
package com.alrazo.android.app.views.fragments.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.alrazo.android.app.R;
import com.alrazo.android.app.TestSupport;
import com.alrazo.android.app.utils.PreferenceUtil;
import com.alrazo.android.app.views.activities.main.MainActivity;
import com.alrazo.android.app.views.activities.qr.ScanQrActivity;
import com.alrazo.android.app.views.fragments.setting.SettingFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The page's calls into the app (settings, popup, agreement, gate reset, QR camera) and the QR scan. */
@RunWith(RobolectricTestRunner.class)
public class WebAppInterfaceTest {
    private static final String SITE = "http://m.shop.example/us/";
    private static final String DETAIL = SITE + "m/shop/detail/7";
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetWithStoredRegion();
        main = start();
    }

    @Test
    public void settingsStoreChoicesAndBackClosesThem() {
        page().showSettings();
        TestSupport.idleFor(1000);
        View view = ((SettingFragment) current()).getView();
        Switch push = view.findViewById(R.id.pushAgreementSwitch);
        RadioGroup gates = view.findViewById(R.id.mainGateGroup);
        // After the reset, push consent is off and the third gate button is the checked one.
        assertFalse(push.isChecked());
        assertEquals(gates.getChildAt(2).getId(), gates.getCheckedRadioButtonId());
        // Both choices are stored at once, without leaving the screen.
        push.performClick();
        gates.getChildAt(1).performClick();
        assertTrue(prefs().getAgreedForPushRegistration());
        assertEquals(1, prefs().getMainGateIndex());
        back();
        // Back restores the page that was under the settings; the new gate choice shows up only
        // when the activity is started again.
        assertFalse(current() instanceof SettingFragment);
        assertEquals(SITE + "m/shop?navLang=en-us", loaded(current()));
        main.loadNewUrl(DETAIL);
        TestSupport.idleFor(1000);
        assertEquals(DETAIL, loaded(current()));
        main = start();
        assertEquals(SITE + "m/office?navLang=en-us", loaded(current()));
    }

    @Test
    public void popupBackGoesToReturnUrlElseCloses() {
        main.openPopupWindow("Notice", SITE + "popup/notice", SITE + "m/office");
        TestSupport.idleFor(1000);
        assertTrue(current() instanceof GenerousWebViewFragment);
        assertEquals(SITE + "popup/notice", loaded(current()));
        // Back on a popup first asks the page, as a javascript: URL, whether it handles the key
        // itself.
        back();
        assertTrue(loaded(current()).startsWith("javascript:"));
        // true means the page handled back, so the popup stays; false closes it and loads the
        // return URL.
        page().onShouldHandleBackKeyResponse(true);
        TestSupport.idleFor(1000);
        assertTrue(current() instanceof GenerousWebViewFragment);
        page().onShouldHandleBackKeyResponse(false);
        TestSupport.idleFor(1000);
        Fragment office = current();
        assertEquals(SITE + "m/office", loaded(office));
        // With a null return URL, back just closes the popup and the same office fragment instance
        // comes back.
        main.openPopupWindow("Pay", "https://pay.example/", null);
        TestSupport.idleFor(1000);
        assertTrue(current() instanceof GenerousWebViewFragment);
        back();
        assertSame(office, current());
        // With this title, the office fragment stays current and the back stack stays empty.
        main.openPopupWindow("requestToClosePopup", "https://pay.example/", "");
        TestSupport.idleFor(1000);
        assertSame(office, current());
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void pageSavesAgreementResetsGatesAndOpensCamera() {
        String shop = SITE + "m/shop";
        page().saveAppUsageAgreement();
        assertTrue(prefs().getUsageAgreement());
        // The factory caches its fragment, so two creates give the same instance until
        // resetFragments drops the cache.
        Object gate = main.getFragmentFactoryFor(shop).create();
        assertSame(gate, main.getFragmentFactoryFor(shop).create());
        page().resetFragments();
        assertNotSame(gate, main.getFragmentFactoryFor(shop).create());
        page().openQrCamera();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanQrActivity.class.getName(), scan.getComponent().getClassName());
        // Built from the intent the bridge started, the scanner at once asks for a camera picture.
        Activity scanner = Robolectric.buildActivity(ScanQrActivity.class, scan).setup().get();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(scanner).getNextStartedActivity().getAction());
    }

    @Test
    public void scannedShopCodeOpensItsPage() throws Exception {
        BitMatrix code = new QRCodeWriter().encode(DETAIL, BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        for (int i = 0; i < pixels.length; i++) {
            // Row-major mapping that matches setPixels with stride 200: x = i % 200, y = i / 200,
            // so i = 201 is pixel (1, 1).
            pixels[i] = code.get(i % 200, i / 200) ? Color.BLACK : Color.WHITE;
        }
        Bitmap picture = picture();
        picture.setPixels(pixels, 0, 200, 0, 0, 200, 200);
        // The scanner finishes after the result, and the scanned URL opens in the main activity's
        // current fragment.
        assertTrue(scan(Activity.RESULT_OK, picture).isFinishing());
        TestSupport.idleFor(1000);
        assertEquals(DETAIL, loaded(current()));
    }

    @Test
    public void pictureWithoutCodeOrCancelledOpensNothing() {
        Fragment gate = current();
        // A blank picture has no code, and a cancelled capture brings no data; both close the
        // scanner without opening anything.
        assertTrue(scan(Activity.RESULT_OK, picture()).isFinishing());
        assertTrue(scan(Activity.RESULT_CANCELED, null).isFinishing());
        TestSupport.idleFor(1000);
        assertSame(gate, current());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static Bitmap picture() {
        // All white, so it holds no code until pixels are written into it.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }

    private static ScanQrActivity scan(int result, Bitmap picture) {
        ScanQrActivity scanner = Robolectric.buildActivity(ScanQrActivity.class).setup().get();
        // Delivers the result for the camera request that setup started; the bitmap goes under the
        // "data" extra, as an image-capture thumbnail does.
        shadowOf(scanner).receiveResult(shadowOf(scanner).getNextStartedActivity(), result,
                picture == null ? null : new Intent().putExtra("data", picture));
        return scanner;
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles so that the first gate fragment is attached and its page is loaded.
        TestSupport.idleFor(1000);
        return activity;
    }

    private static PreferenceUtil prefs() {
        return TestSupport.preferences();
    }

    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String loaded(Fragment fragment) {
        // The last URL the WebView was asked to load, javascript: URLs included.
        return shadowOf((WebView) fragment.getView().findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private WebAppInterface page() {
        WebView view = current().getView().findViewById(R.id.webView);
        return (WebAppInterface) shadowOf(view).getJavascriptInterface("Android");
    }

    private void back() {
        // Goes through the activity's key handling, as a hardware back press would, then idles for
        // the resulting transaction.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestSupport.idleFor(1000);
    }
}
