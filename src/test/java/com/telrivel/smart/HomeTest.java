/*
 * Robolectric tests of the home screen (IndexActivity): its tiles open their screens, the connect
 * button changes with login and device state, and the header shows the oven's cooking data and
 * polls it on a timer. Each test drives real activities through TestUtil helpers, which sign up
 * users, bind an oven and wait for replies. ConstantCache holds the device id and the last queried
 * object, which the tests read and reset. Order matters: a user must be signed up and an oven
 * bound before a freshly built IndexActivity shows the logged-in or device behaviour.
 */
package com.telrivel.smart;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.telrivel.smart.activity.CategoryActivity;
import com.telrivel.smart.activity.ChefsActivity;
import com.telrivel.smart.activity.CookingguideActivity;
import com.telrivel.smart.activity.DeviceActivity;
import com.telrivel.smart.activity.FavoriteActivity;
import com.telrivel.smart.activity.FoodShowRecipesActivity;
import com.telrivel.smart.activity.IndexActivity;
import com.telrivel.smart.activity.RegisterActivity;
import com.telrivel.smart.activity.SettingCookingActivity;
import com.telrivel.smart.activity.SettingsActivity;
import com.telrivel.smart.activity.ShopActivity;
import com.telrivel.smart.activity.TemconfigActivity;
import com.telrivel.smart.config.ConstantCache;
import com.telrivel.smart.utils.ACMsgHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import webapi.RecipeApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        // ConstantCache is static and outlives each test's application, so the device id and
        // cached object are cleared to keep one test's oven or last query out of the next.
        ConstantCache.deviceId = 0;
        ConstantCache.acObject = null;
    }

    @Test
    public void tilesOpenTheirScreens() throws Exception {
        // The local web API runs only for this test and is stopped in the finally block, even when
        // an assertion fails.
        RecipeApiServer server = RecipeApiServer.start();
        try {
            IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
            // Each tile click is paired with startNext for the screen that tile should open, so a
            // tile that opens the wrong screen fails at its own pair.
            TestUtil.click(index, R.id.ll_cookguide);
            TestUtil.startNext(index, CookingguideActivity.class);
            TestUtil.click(index, R.id.ll_chref);
            TestUtil.startNext(index, CategoryActivity.class);
            TestUtil.click(index, R.id.ll_chefk);
            TestUtil.startNext(index, ChefsActivity.class);
            TestUtil.click(index, R.id.ll_favorites);
            TestUtil.startNext(index, FavoriteActivity.class);
            TestUtil.click(index, R.id.ll_shop);
            ShopActivity shop = TestUtil.startNext(index, ShopActivity.class);
            // The shop tile passes the page to show in the LINK extra; only that extra is checked
            // here, not what the shop's web view loads.
            assertEquals("http://www.vendor.example/chi/estore/", shop.getIntent().getStringExtra("LINK"));
            TestUtil.click(index, R.id.ll_settings);
            TestUtil.startNext(index, SettingsActivity.class);
        } finally {
            server.stop();
        }
    }

    @Test
    public void connectButtonFollowsLoginAndDevice() throws Exception {
        // With no user signed in, the connect button leads to the register screen.
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        TestUtil.click(index, R.id.btn_connectgoumia);
        TestUtil.startNext(index, RegisterActivity.class);

        TestUtil.signUp("home@mail.example", "secret1");
        // Rebuilt after sign-up so the new screen starts with the logged-in user; the earlier
        // activity was created before the sign-up.
        index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Lets the new screen's startup replies finish before the tap, so the button reacts to the
        // logged-in state and opens the device screen.
        TestUtil.idle();
        TestUtil.click(index, R.id.btn_connectgoumia);
        TestUtil.idle();
        TestUtil.startNext(index, DeviceActivity.class);

        long deviceId = TestUtil.bindOven();
        // A tap before the header has found the device lists the devices.
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class)
                .create().start().resume();
        // The controller is kept, unlike the activities above, so the screen can be paused at the
        // end.
        index = controller.get();
        Button connect = (Button) index.findViewById(R.id.btn_connectgoumia);
        // The label still reads Connect because no device has been picked up yet, even though an
        // oven is now bound.
        assertEquals("Connect", connect.getText().toString());
        TestUtil.click(index, R.id.btn_connectgoumia);
        TestUtil.idle();
        // The tap finds the bound oven: the toast, the cached device id and the Disconnect label
        // all change, and no screen opens.
        assertEquals("Existing devcie", ShadowToast.getTextOfLatestToast());
        assertEquals(deviceId, ConstantCache.deviceId);
        assertNull(shadowOf(index).getNextStartedActivity());
        assertEquals("Disconnect", connect.getText().toString());
        // Once a device is known, the next tap opens the settings screen instead of searching
        // again.
        TestUtil.click(index, R.id.btn_connectgoumia);
        TestUtil.startNext(index, SettingsActivity.class);
        // Pausing stops the header's timer polls, as headerShowsTheCookingOven checks, so none run
        // after this test.
        controller.pause();
    }

    @Test
    public void headerShowsTheCookingOven() throws Exception {
        // The header needs a logged-in user and ConstantCache.deviceId set to the bound oven
        // before the activity is built.
        long userId = TestUtil.signUp("header@mail.example", "secret1");
        ConstantCache.deviceId = TestUtil.bindOven();
        // A one-element array lets the anonymous callback record "ok" or the error message, so a
        // failure shows in the assertion text.
        final String[] started = new String[1];
        // The set values come back in the header: 180 as 180.0 in tv_temval1, and the 1 and 30 as
        // 01:30 in tv_temval3.
        new ACMsgHelper().startCooking(userId, 180, 0, 1, 30, 0, new VoidCallback() {
            public void success() {
                started[0] = "ok";
            }

            public void error(ACException e) {
                started[0] = e.getMessage();
            }
        });
        TestUtil.idle();
        assertEquals("ok", started[0]);

        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
        final IndexActivity index = controller.get();
        TestUtil.idle();
        // Read after idle, because the header fills these views from a query reply, not from the
        // layout.
        assertEquals("180.0", TestUtil.text(index, R.id.tv_temval1));
        assertEquals("25.0", TestUtil.text(index, R.id.tv_temval2));
        assertEquals("°C", TestUtil.text(index, R.id.tv_temunit1));
        assertEquals("°C", TestUtil.text(index, R.id.tv_temunit2));
        assertEquals("01:30", TestUtil.text(index, R.id.tv_temval3));

        // The header polls the oven on its own timer; a minute later the oven is 10 degrees warmer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // idleFor only advances the main looper's clock, and the poll's reply comes later, so
        // waitUntil retries until 35.0 shows instead of asserting once.
        TestUtil.waitUntil("the next poll", new Callable<Boolean>() {
            public Boolean call() {
                return "35.0".equals(TestUtil.text(index, R.id.tv_temval2));
            }
        });

        // Tapping the duration opens the temperature settings screen with the oven's state in the
        // workState extra, 3 here after cooking was started.
        TestUtil.click(index, R.id.tv_temduration);
        Intent intent = shadowOf(index).getNextStartedActivity();
        assertEquals(TemconfigActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3L, intent.getLongExtra("workState", 0));
        controller.pause();

        // Paused before the device list comes back: its one query lands, but no timer polls after it.
        ConstantCache.acObject = null;
        // create, start, resume and pause are chained with no idle between them, so the pause
        // comes before the device list reply.
        Robolectric.buildActivity(IndexActivity.class).create().start().resume().pause();
        TestUtil.waitUntil("the first query", new Callable<Boolean>() {
            public Boolean call() {
                return ConstantCache.acObject != null;
            }
        });
        // Cleared again so that any later timer poll, which would set acObject, can be seen.
        ConstantCache.acObject = null;
        // Real time passes, not looper time, and idle then runs whatever was posted; acObject
        // still null shows that no poll came after the pause.
        Thread.sleep(3500);
        TestUtil.idle();
        assertNull(ConstantCache.acObject);
    }

    @Test
    public void headerAsksForLoginAndDevice() throws Exception {
        // The duration tap checks login before device.
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        TestUtil.click(index, R.id.tv_temduration);
        assertEquals("please sign in", ShadowToast.getTextOfLatestToast());

        TestUtil.signUp("nodevice@mail.example", "secret1");
        // Rebuilt after sign-up, as in connectButtonFollowsLoginAndDevice, so the screen sees the
        // new login but still finds no bound oven.
        index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        TestUtil.idle();
        TestUtil.click(index, R.id.tv_temduration);
        assertEquals("please bind device", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(index).getNextStartedActivity());
    }

    @Test
    public void plainScreensOpenWithTheirLayouts() throws Exception {
        // These screens need no server or login; each check reads a title or placeholder that
        // comes from the layout.
        CookingguideActivity guide = Robolectric.buildActivity(CookingguideActivity.class).setup().get();
        assertEquals("Cook guide", TestUtil.text(guide, R.id.tv_back));
        FoodShowRecipesActivity recipes = Robolectric.buildActivity(FoodShowRecipesActivity.class).setup().get();
        // The recipes title comes from a string resource, so this check holds whatever that string
        // says.
        assertEquals(guide.getString(R.string.title_recipes), TestUtil.text(recipes, R.id.tv_back));
        SettingCookingActivity cooking = Robolectric.buildActivity(SettingCookingActivity.class).setup().get();
        // --.- is the placeholder shown before any temperature is set.
        assertEquals("--.-", TestUtil.text(cooking, R.id.tvTemperature));
        // The click on cook has no assertion; it only has to run without throwing.
        TestUtil.click(cooking, R.id.cook);
    }
}
