package com.alrazo.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alrazo.android.app.common.Consts;
import com.alrazo.android.app.managers.ViewTransactionManager;
import com.alrazo.android.app.utils.PreferenceUtil;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;

/**
 * Shared by the tests: resets the static state that lives across tests in one JVM, and runs the
 * main looper.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** Call first in each test class's @Before. */
    public static void resetStaticState() throws Exception {
        // The field name must match PreferenceUtil. Nulling it makes the next instance(...) build
        // a new one for this test's application.
        Field instance = PreferenceUtil.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Static flags survive from test to test in one JVM, so they are cleared here.
        ViewTransactionManager.IsAnimating = false;
        ViewTransactionManager.IsPoppingStack = false;
        // Every test uses host m.shop.example, with port 443 for the secure domain.
        Consts.SET_URL_ALRAZO_DOMAIN_ORIGIN("m.shop.example");
        Consts.SET_URL_ALRAZO_DOMAIN("m.shop.example");
        Consts.SET_URL_SECURE_ALRAZO_DOMAIN("m.shop.example", "443");
        // A fixed default locale, so results do not depend on the machine.
        Locale.setDefault(Locale.US);
    }

    /** resetStaticState, then the locale and region that MainActivity needs, as the splash stores them. */
    public static void resetWithStoredRegion() throws Exception {
        resetStaticState();
        // "en-us" is what MainActivityTest expects in "?navLang=en-us", and "us" gives the "/us"
        // of REGION_HOME.
        preferences().putLocale("en-us");
        preferences().putRegion("us");
    }

    public static PreferenceUtil preferences() {
        return PreferenceUtil.instance(RuntimeEnvironment.getApplication());
    }

    public static void idle() {
        // Runs only the tasks due now. idleFor also moves the clock on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long milliseconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }
}
