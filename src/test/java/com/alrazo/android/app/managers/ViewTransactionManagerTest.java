/*
 * Checks ViewTransactionManager inside a real MainActivity: it reads the manager from the activity
 * by reflection, builds fragments through the activity's URL-to-factory lookup, and waits a second
 * of looper time after each go. It covers gates switching and pages stacking, go calls held while
 * IsAnimating is set with only the last one run, a cancelled animator still releasing the wait,
 * the strategies' answers, and which factory each URL picks.
 */
package com.alrazo.android.app.managers;

import static com.alrazo.android.app.TestSupport.idleFor;
import static com.alrazo.android.app.enums.ViewTransactionStrategies.*;
import static com.alrazo.android.app.enums.ViewTypes.*;
import static org.junit.Assert.*;

import android.animation.Animator;
import android.content.Intent;

import com.alrazo.android.app.R;
import com.alrazo.android.app.TestSupport;
import com.alrazo.android.app.factories.*;
import com.alrazo.android.app.interfaces.TransactionalFragment;
import com.alrazo.android.app.viewtransaction.strategies.*;
import com.alrazo.android.app.views.activities.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ViewTransactionManagerTest {
    private static final String REGION_HOME = "http://m.shop.example/us";
    private MainActivity main;
    private ViewTransactionManager manager;

    @Before
    public void setUp() throws Exception {
        // The preference singleton and the static flags survive between tests in one JVM, so they
        // are reset before the activity is built; REGION_HOME matches the us region stored here.
        TestSupport.resetWithStoredRegion();
        main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        idleFor(1000);
        // The field is read by reflection with setAccessible after the activity has settled.
        Field field = MainActivity.class.getDeclaredField("viewTransactionManager");
        field.setAccessible(true);
        manager = (ViewTransactionManager) field.get(main);
    }

    private TransactionalFragment page(String path) {
        // Each call builds a new fragment, so two calls with one path give two instances that
        // assertSame can tell apart.
        return main.getFragmentFactoryFor(REGION_HOME + path).create();
    }

    private void go(TransactionalFragment fragment) {
        manager.go(fragment);
        // One second lets the transaction and its animator end, so IsAnimating is false again
        // before the next step.
        idleFor(1000);
    }

    /**
     * stacked is the back-stack entry count: gates do not add entries, and detail and popup pages
     * do.
     */
    private void assertShows(TransactionalFragment fragment, int stacked) {
        assertSame(fragment, manager.getCurrentFragment());
        assertEquals(stacked, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void viewTransactions() {
        TransactionalFragment shop = manager.getCurrentFragment(), office = page("/m/office");
        // A gate over a gate switches: nothing is stacked and the shop gate is no longer added.
        go(office);
        assertShows(office, 0);
        assertFalse(shop.getSelf().isAdded());
        TransactionalFragment detail = page("/m/office/detail/1");
        go(detail);
        assertShows(detail, 1);
        // Popping the only stacked page returns to the office gate with 0 entries.
        manager.popBackStack();
        idleFor(1000);
        assertShows(office, 0);

        TransactionalFragment detail2 = page("/m/office/detail/2"), popup = page("/m/office/popup/1");
        // No wait after this go, so the flag is still set and the popup is held until detail2's
        // animation ends; both then stand stacked, giving 2.
        manager.go(detail2);
        assertTrue(ViewTransactionManager.IsAnimating);
        manager.go(popup);
        idleFor(1000);
        assertShows(popup, 2);
        assertFalse(ViewTransactionManager.IsAnimating);
        TransactionalFragment detail3 = page("/m/office/detail/3");
        // The count stays at 2 and the popup is gone, so detail3 takes the popup's place instead
        // of adding a third entry.
        go(detail3);
        assertShows(detail3, 2);
        assertFalse(popup.getSelf().isAdded());

        // Going back to the shop gate clears both stacked pages and switches the office gate out.
        go(shop);
        assertShows(shop, 0);
        assertFalse(office.getSelf().isAdded());
    }

    @Test
    public void onlyLatestPendingFragmentRuns() {
        TransactionalFragment first = page("/m/shop/detail/1"), latest = page("/m/shop/detail/2");
        // With the flag set by hand, both go calls are held; after it is cleared, one check runs
        // only latest, so first is never added and one page is stacked.
        ViewTransactionManager.IsAnimating = true;
        manager.go(first);
        manager.go(latest);
        ViewTransactionManager.IsAnimating = false;
        manager.checkForPendingFragment();
        idleFor(1000);
        assertShows(latest, 1);
        assertFalse(first.getSelf().isAdded());
    }

    @Test
    public void cancelledAnimationStillRunsPendingFragment() {
        // A non-zero animator resource makes the current fragment build an animator; cancelling it
        // must still end the wait, because cancel also calls onAnimationEnd.
        Animator animator = manager.getCurrentFragment().getSelf().onCreateAnimator(0, true, R.animator.no_animation);
        TransactionalFragment detail = page("/m/shop/detail/1");
        ViewTransactionManager.IsAnimating = true;
        manager.go(detail);
        animator.start();
        animator.cancel();
        idleFor(1000);
        assertShows(detail, 1);
    }

    @Test
    public void strategies() {
        GateTransactionStrategy gate = new GateTransactionStrategy();
        StackedPageTransactionStrategy stacked = new StackedPageTransactionStrategy();
        assertEquals(ADD, gate.onAdd(NOT_SET).getStrategy());
        assertEquals(SWITCH, gate.onAdd(GATE).getStrategy());
        assertEquals(STAY, gate.onAdd(DETAIL).getStrategy());
        // stacked.onAdd ignores the current type, so GATE is one sample of any.
        assertEquals(ADD_TO_STACK, stacked.onAdd(GATE).getStrategy());
        assertEquals(REMOVE_FROM_STACK, stacked.onRemoval(GATE).getStrategy());
        assertEquals(STAY, stacked.onRemoval(DETAIL).getStrategy());
    }

    @Test
    public void recognizersInOrder() {
        // Order matters where paths overlap: /m/account/popup picks the account factory,
        // /m/shop/detail/popup picks the popup factory over the sub-page one, and an empty path
        // and the unknown /m/other path both fall to the home factory.
        Object[][] cases = {{"/m/account/popup/1", AccountFragmentFactory.class},
                {"/m/office/popup/1", PopupPageFragmentFactory.class}, {"/m/office", OfficeFragmentFactory.class},
                {"/m/shop/list", ShopFragmentFactory.class}, {"", HomeFragmentFactory.class},
                {"/m/shop/detail/popup", PopupPageFragmentFactory.class},
                {"/m/shop/detail/1", SubPageFragmentFactory.class}, {"/m/other/x", HomeFragmentFactory.class}};
        for (Object[] pageAndFactory : cases) {
            assertEquals((String) pageAndFactory[0], pageAndFactory[1],
                    main.getFragmentFactoryFor(REGION_HOME + pageAndFactory[0]).getClass());
        }
        // Null means no factory applies: another host, or a non-http scheme.
        assertNull(main.getFragmentFactoryFor("http://other.example/us/m/shop"));
        assertNull(main.getFragmentFactoryFor("market://details?id=x"));
    }
}
