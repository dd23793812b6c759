/*
 * Robolectric tests that drive the recipe list, recipe detail (GoodActivity) and cooking settings
 * (TemconfigActivity) screens for a signed-up user and check what the oven ends up holding. setUp
 * clears the ConstantCache statics and signs up a user; its id is kept so oven() and setTempType()
 * can query or change that user's oven. Every screen opens through open(), which records its
 * controller in screens so tearDown can pause it. Cloud calls report through callbacks, so each
 * helper stores the reply in an AtomicReference and runs TestUtil.idle() before reading it.
 */
package com.telrivel.smart;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.NumberPicker;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.telrivel.smart.activity.GoodActivity;
import com.telrivel.smart.activity.RecipesListActivity;
import com.telrivel.smart.activity.TemconfigActivity;
import com.telrivel.smart.config.ConstantCache;
import com.telrivel.smart.utils.ACMsgHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import webapi.RecipeApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CookingTest {
    /**
     * Id returned by TestUtil.signUp in setUp; oven() and setTempType() pass it to ACMsgHelper.
     */
    private long userId;
    /**
     * Controllers of every screen opened through open() or next(), in opening order, so tearDown
     * can pause each one.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() throws Exception {
        // These caches outlive a test's application.
        ConstantCache.acObject = null;
        // Tests that need a device id set it from TestUtil.bindOven(); the other tests leave it at
        // 0.
        ConstantCache.deviceId = 0;
        // Each test signs up the same address and keeps the returned user id.
        userId = TestUtil.signUp("oven@mail.example", "secret1");
    }

    /** Pauses the screens, as leaving them would: their poll timers stop. */
    @After
    public void tearDown() {
        // Pausing stops each screen's poll timer, so it cannot fire into the next test.
        for (ActivityController<?> screen : screens) {
            screen.pause();
        }
    }

    /** Step 0 of a recipe starts the oven, the settings show its time in minutes; stop; °F. */
    @Test
    public void recipeStartsAndStopsTheOven() throws Exception {
        // The returned device id is not stored here, so ConstantCache.deviceId keeps the 0 that
        // setUp gave it.
        TestUtil.bindOven();
        // The recipe API server is stopped in the finally block, so a failed wait for the list
        // still shuts it down.
        RecipeApiServer server = RecipeApiServer.start();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipesListActivity.class);
            // "en-c2" is the category id; the wait passes once the list adapter holds its two
            // recipes.
            final RecipesListActivity recipes = open(RecipesListActivity.class, intent.putExtra("id", "en-c2"));
            TestUtil.waitUntil("recipes", new Callable<Boolean>() {
                public Boolean call() {
                    return ((RecyclerView) recipes.findViewById(R.id.pullToRefreshRV)).getAdapter().getItemCount() == 2;
                }
            });
        } finally {
            server.stop();
        }

        // "en-g3" is the recipe that every later step of this test reopens.
        GoodActivity good = openRecipe("en-g3");
        // Its target is shown with one decimal in °C, and its time is shown as hours:minutes.
        assertEquals("65.5\u00b0C", TestUtil.text(good, R.id.tvTemperature));
        assertEquals("01:30", TestUtil.text(good, R.id.tvTime));
        // The cooking button starts the oven and opens the settings screen, which next() checks
        // for and opens.
        tap(good.findViewById(R.id.btn_cooking));
        TemconfigActivity settings = next(good, TemconfigActivity.class);
        // oven() reads back workState, then the target, then the cook time. Workstate 3 follows a
        // start and 2 follows a stop, as the later checks in this test show.
        assertEquals("3 65.5 01:30", oven());
        // Right after the start, the recipe time 01:30 appears on both sides of the slash.
        assertEquals("01:30/01:30", TestUtil.text(settings, R.id.tv_dur));
        assertEquals("Stop", TestUtil.text(settings, R.id.btn_send));

        // A second copy of the recipe opens while the oven is cooking. Its button reads "Stop"
        // only once its state check answers, so the test waits for the text instead of asserting
        // it at once.
        GoodActivity again = openRecipe("en-g3");
        waitForText(again, R.id.btn_cooking, "Stop");
        tap(again.findViewById(R.id.btn_cooking));
        // The settings screen started from here carries page "set", and the tap has stopped the
        // oven (workState 2).
        assertEquals("set", next(again, TemconfigActivity.class).getIntent().getStringExtra("page"));
        assertEquals("2 65.5 01:30", oven());

        // Type 1 switches the user to °F. With the truncation that HelpersTest checks, 65.5°C
        // becomes 65.5 * 9 / 5 + 32 = 149.9, shown as 149°F.
        setTempType(1);
        GoodActivity fahrenheit = openRecipe("en-g3");
        waitForText(fahrenheit, R.id.tvTemperature, "149\u00b0F");
        tap(fahrenheit.findViewById(R.id.btn_cooking));
        // In °F, the start sends the truncated 149 as the whole part and 0 as the tenths, which
        // oven() reads back as "149.0".
        assertEquals("3 149.0 01:30", oven());
        TemconfigActivity fahrenheitSettings = next(fahrenheit, TemconfigActivity.class);
        // tv_temp holds the current reading, then a slash, then the target, so [1] picks out the
        // target.
        assertEquals("149\u00b0F", TestUtil.text(fahrenheitSettings, R.id.tv_temp).split("/")[1]);
        // The first tap stops the oven and the button turns to "Start". The second tap starts it
        // again with the same 149°F and 01:30.
        tap(fahrenheitSettings.findViewById(R.id.btn_send));
        waitForText(fahrenheitSettings, R.id.btn_send, "Start");
        tap(fahrenheitSettings.findViewById(R.id.btn_send));
        assertEquals("3 149.0 01:30", oven());
    }

    /** The wheels set temperature and time, start sends them to the oven, then stop. */
    @Test
    public void settingsWheelsStartAndStopTheOven() throws Exception {
        // Stored so the settings screen, opened below without a recipe, knows which oven to
        // address.
        ConstantCache.deviceId = TestUtil.bindOven();
        // With no intent, the screen shows placeholders: no temperature, zero durations and a
        // "Start" button.
        TemconfigActivity settings = open(TemconfigActivity.class, null);
        assertEquals("--\u00b0C", TestUtil.text(settings, R.id.tv_temp));
        assertEquals("00:00/00:00", TestUtil.text(settings, R.id.tv_dur));
        assertEquals("Start", TestUtil.text(settings, R.id.btn_send));

        NumberPicker left = (NumberPicker) settings.findViewById(R.id.main_wheel_left);
        NumberPicker right = (NumberPicker) settings.findViewById(R.id.main_wheel_right);
        // Tapping the temperature row shows the wheel panel ll_one. In °C the left wheel offers
        // whole degrees 0..95 (96 entries) and the right wheel offers tenths .0..9.
        tap(settings.findViewById(R.id.ll_temp));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_one).getVisibility());
        assertEquals(96, left.getDisplayedValues().length);
        assertEquals("95", left.getDisplayedValues()[95]);
        assertEquals(Arrays.asList(".0\u00b0C", ".9\u00b0C"),
                Arrays.asList(right.getDisplayedValues()[0], right.getDisplayedValues()[9]));
        // Left 65 and right 3 make the target 65.3°C.
        left.setValue(65);
        right.setValue(3);
        // btn_set applies the wheels to tv_temp and shows panel ll_two.
        tap(settings.findViewById(R.id.btn_set));
        assertEquals("65.3\u00b0C", TestUtil.text(settings, R.id.tv_temp).split("/")[1]);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_two).getVisibility());
        // The screen's poll keeps the tenths of the target.
        waitForText(settings, R.id.tv_temp, "25.0\u00b0C/65.3\u00b0C");

        // The time row reuses the same two wheels, as hours 0..59h on the left and minutes
        // 0..59min on the right.
        tap(settings.findViewById(R.id.ll_time));
        assertEquals("59h", left.getDisplayedValues()[59]);
        assertEquals("59min", right.getDisplayedValues()[59]);
        // One hour and thirty minutes gives 01:30 before the slash; the part after it stays 00:00
        // until cooking starts.
        left.setValue(1);
        right.setValue(30);
        tap(settings.findViewById(R.id.btn_set));
        assertEquals("01:30/00:00", TestUtil.text(settings, R.id.tv_dur));

        // btn_send starts the oven with the wheel values; its text turns to "Stop" only once the
        // poll sees the running state.
        tap(settings.findViewById(R.id.btn_send));
        assertEquals("3 65.3 01:30", oven());
        waitForText(settings, R.id.btn_send, "Stop");
        tap(settings.findViewById(R.id.btn_send));
        assertEquals("2 65.3 01:30", oven());
    }

    /** °F has one wheel 0..203; a start for an oven no longer bound is "device offline". */
    @Test
    public void fahrenheitWheelAndUnboundOven() throws Exception {
        // The settings screen needs the oven's id to send a start, and the final step sends one.
        ConstantCache.deviceId = TestUtil.bindOven();
        // The user is switched to °F before the screen opens, so it opens in °F units.
        setTempType(1);
        TemconfigActivity settings = open(TemconfigActivity.class, null);
        assertEquals("--\u00b0F", TestUtil.text(settings, R.id.tv_temp));
        tap(settings.findViewById(R.id.ll_temp));
        NumberPicker left = (NumberPicker) settings.findViewById(R.id.main_wheel_left);
        // In °F the right wheel is hidden, and the left wheel alone covers whole degrees 0..203
        // (204 entries).
        assertEquals(View.GONE, settings.findViewById(R.id.main_wheel_right).getVisibility());
        assertEquals(204, left.getDisplayedValues().length);
        assertEquals("203\u00b0F", left.getDisplayedValues()[203]);
        // Picking 150 shows "150°F" after the slash, with no tenths.
        left.setValue(150);
        tap(settings.findViewById(R.id.btn_set));
        assertEquals("150\u00b0F", TestUtil.text(settings, R.id.tv_temp).split("/")[1]);

        // The cloud client unbinds the oven directly while the settings screen stays open. The
        // callback stores "unbound" or the exception.
        final AtomicReference<Object> result = new AtomicReference<Object>();
        AC.bindMgr().unbindDevice("telrivel", ConstantCache.deviceId, new VoidCallback() {
            public void success() {
                result.set("unbound");
            }

            public void error(ACException e) {
                result.set(e);
            }
        });
        // Lets the unbind callback arrive before its result is checked.
        TestUtil.idle();
        assertEquals("unbound", result.get());
        // With the oven gone, a start press ends in a "device offline" toast.
        tap(settings.findViewById(R.id.btn_send));
        assertEquals("device offline", ShadowToast.getTextOfLatestToast());
    }

    private GoodActivity openRecipe(String id) {
        // GoodActivity reads the recipe id from the "id" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodActivity.class);
        return open(GoodActivity.class, intent.putExtra("id", id));
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs the screen through create, start and resume. A null intent opens it with no
        // extras.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Recorded here so tearDown pauses every screen this class opens.
        screens.add(controller);
        // Runs work the screen posted while starting, so callers see its first state.
        TestUtil.idle();
        return controller.get();
    }

    /** As TestUtil.startNext, keeping the screen to pause it at the end. */
    private <T extends Activity> T next(Activity from, Class<T> expected) {
        // Robolectric records the intents a screen starts; this takes the next one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        // Checks the target class before opening it, so a wrong screen fails with a clear message.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return open(expected, intent);
    }

    /** The oven's getCookTempTime answer as "workState target cookStr" (°C). */
    private String oven() {
        // On error the exception is stored, and String.valueOf turns it into its text. A reply
        // that never arrives gives "null", so either case fails the caller's equality check with a
        // readable value.
        final AtomicReference<Object> result = new AtomicReference<Object>();
        new ACMsgHelper().queryTempData(userId, new PayloadCallback<ACObject>() {
            public void success(ACObject state) {
                // The target is rebuilt as whole part "." tenths; for example, high 65 and low 5
                // give "65.5".
                result.set(state.getLong("workState") + " " + state.getLong("tmpTargetHigh") + "."
                        + state.getLong("temperatureTargetLow") + " " + state.getString("cookStr"));
            }

            public void error(ACException e) {
                result.set(e);
            }
        });
        // Lets the query callback run before the result is read.
        TestUtil.idle();
        return String.valueOf(result.get());
    }

    private void setTempType(long type) {
        // The callback stores "set" on success or the exception on failure, and the assertion
        // below fails on anything but success.
        final AtomicReference<Object> result = new AtomicReference<Object>();
        new ACMsgHelper().setTempType(userId, type, new VoidCallback() {
            public void success() {
                result.set("set");
            }

            public void error(ACException e) {
                result.set(e);
            }
        });
        TestUtil.idle();
        assertEquals("set", result.get());
    }

    private static void waitForText(final Activity activity, final int id, final String expected) throws Exception {
        // Polls through TestUtil.waitUntil with the expected text as its label, for screens that
        // update from timers or cloud replies.
        TestUtil.waitUntil(expected, new Callable<Boolean>() {
            public Boolean call() {
                return TestUtil.text(activity, id).equals(expected);
            }
        });
    }

    private static void tap(View view) throws InterruptedException {
        // Idling after the tap runs the handlers the click posted before the next check.
        TestUtil.tap(view);
        TestUtil.idle();
    }
}
