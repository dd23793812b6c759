/*
 * Robolectric tests of the prompts that the app's push handlers raise when a cooking push arrives.
 * The handlers are taken from the push agent after the app has set them, either through
 * IndexActivity's connect flow or through MainApplication.initUserInfo, and a Delivery calls one
 * as the SDK would. checkPrompts delivers each flag, presses the dialog buttons and reads the
 * oven's state back through ACMsgHelper and the device data manager. It needs a signed-up user in
 * MainApplication.mUser, a bound oven in ConstantCache.deviceId and the app's package on top of
 * the task list. The tests expect no prompt when another package or no task is on top.
 */
package com.telrivel.smart;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.Button;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.telrivel.smart.activity.IndexActivity;
import com.telrivel.smart.activity.SupportActivity;
import com.telrivel.smart.application.MainApplication;
import com.telrivel.smart.config.ConstantCache;
import com.telrivel.smart.utils.ACMsgHelper;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Push prompts raised by the handlers the app sets on the push agent. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** Hands a message to one of the app's handlers, as the push SDK would. */
    private interface Delivery {
        /**
         * Declared to throw so that a delivery may call code that throws checked exceptions.
         */
        void deliver(UMessage msg) throws Exception;
    }

    /**
     * The handlers here are set when IndexActivity's connect tap finds the oven; the message
     * handler is tried with another app on top, with no task and with the app itself, then the
     * click handler once.
     */
    @Test
    public void homeScreenHandlerPromptsOverTheTopScreen() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        TestUtil.signUp("push1@mail.example", "secret1");
        long deviceId = TestUtil.bindOven();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // The connect tap stores the bound oven in ConstantCache.deviceId, which the prompt
        // buttons and currentProperties later use.
        index.findViewById(R.id.btn_connectgoumia).performClick();
        TestUtil.idle();
        assertEquals(deviceId, ConstantCache.deviceId);

        final UmengMessageHandler handler = (UmengMessageHandler) PushAgent.getInstance(app).getMessageHandler();
        // Another app in front: the SDK's own notification, no prompt.
        setTopPackage("com.other.app");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // getNotification is called directly, as for an incoming message; assertSame shows that no
        // new dialog came up.
        handler.getNotification(app, message("[\"1\"]"));
        TestUtil.idle();
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        noPromptWithoutTask(handler);

        setTopPackage(app.getPackageName());
        checkPrompts(new Delivery() {
            public void deliver(UMessage msg) {
                // The handler must still return a notification when it also prompts.
                assertNotNull(handler.getNotification(app, msg));
            }
        });

        // A tapped notification raises the same prompt.
        final UmengNotificationClickHandler click =
                (UmengNotificationClickHandler) PushAgent.getInstance(app).getNotificationClickHandler();
        // Flag 3 is neither 1 nor 2, so its prompt has only an OK button.
        click.launchApp(app, message("[\"3\"]"));
        TestUtil.idle();
        assertEquals("OK", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());
    }

    @Test
    public void applicationMessageHandlerPrompts() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Here the handlers come from MainApplication at start instead of from the home screen.
        loggedInAtStart("push2@mail.example");
        final UmengMessageHandler handler = (UmengMessageHandler) PushAgent.getInstance(app).getMessageHandler();
        noPromptWithoutTask(handler);
        setTopPackage(app.getPackageName());
        checkPrompts(new Delivery() {
            public void deliver(UMessage msg) {
                assertNotNull(handler.getNotification(app, msg));
            }
        });
    }

    @Test
    public void applicationClickHandlerPrompts() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        loggedInAtStart("push3@mail.example");
        final UmengNotificationClickHandler handler =
                (UmengNotificationClickHandler) PushAgent.getInstance(app).getNotificationClickHandler();
        checkPrompts(new Delivery() {
            public void deliver(UMessage msg) {
                // Delivers through launchApp, the path of a tapped notification.
                handler.launchApp(app, msg);
            }
        });
    }

    /** A user logged in when the app starts (its handlers set), the oven bound, a screen in front. */
    private void loggedInAtStart(String email) throws Exception {
        TestUtil.signUp(email, "secret1");
        ConstantCache.deviceId = TestUtil.bindOven();
        // mUser is cleared first so assertNotNull proves that initUserInfo loaded the signed-up
        // user and not a leftover one.
        MainApplication.mUser = null;
        MainApplication.getInstance().initUserInfo();
        assertNotNull(MainApplication.mUser);
        // Built only to put an activity in front; prompt checks that its dialog is attached to the
        // activity MainApplication reports on top.
        Robolectric.buildActivity(SupportActivity.class).setup();
    }

    /** Flags "1" and "2": continue sends the flag, stop cooking stops; another digit: OK sends it; unbound: offline. */
    private void checkPrompts(Delivery delivery) throws Exception {
        // A push without "loc-args" prompts nothing.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // JSONObject.put with a null value removes the key, so message(null) carries no loc-args
        // at all.
        delivery.deliver(message(null));
        TestUtil.idle();
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        // Each flag is prompted twice: continue after a fresh start, then stop. Cooking starts
        // again on each pass because stopping leaves workState at 2.
        for (String flag : new String[]{"1", "2"}) {
            startCooking();
            AlertDialog dialog = prompt(delivery, flag);
            assertEquals("continue", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
            assertEquals("stop cooking", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
            click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
            // Continue writes the flag to the device as promptSoundFlag, so flag "2" is read back
            // as 2, and cooking stays at workState 3.
            assertEquals(Long.parseLong(flag), new JSONObject(currentProperties()).getLong("promptSoundFlag"));
            assertEquals(3L, workState());

            dialog = prompt(delivery, flag);
            click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
            assertEquals(2L, workState());
        }
        AlertDialog dialog = prompt(delivery, "3");
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        // For other digits the negative button exists but is hidden.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(3L, new JSONObject(currentProperties()).getLong("promptSoundFlag"));

        // Unbinding the oven makes the next continue fail with the offline toast; the callbacks
        // are empty because only that toast is checked.
        AC.bindMgr().unbindDevice("telrivel", ConstantCache.deviceId, new VoidCallback() {
            public void success() {
            }

            public void error(ACException e) {
            }
        });
        TestUtil.idle();
        click(prompt(delivery, "2").getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("device offline", ShadowToast.getTextOfLatestToast());
    }

    private AlertDialog prompt(Delivery delivery, String flag) throws Exception {
        // Delivers one flagged message and returns the dialog it raised. assertNotSame fails if no
        // new dialog appeared, and the dialog's base context must be the activity on top, so the
        // prompt shows over the front screen.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        delivery.deliver(message("[\"" + flag + "\"]"));
        TestUtil.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(before, dialog);
        assertEquals("Keep cooking?", shadowOf(dialog).getMessage().toString());
        assertSame(MainApplication.getInstance().getmTopActivity(),
                ((ContextWrapper) dialog.getContext()).getBaseContext());
        return dialog;
    }

    private static void click(Button button) {
        button.performClick();
        // Lets the button's server calls and their callbacks finish before the caller reads the
        // state back.
        TestUtil.idle();
    }

    /**
     * Builds the payload the handlers read. The flag goes under extra's loc-args as a JSON array
     * string such as ["1"], and msg_id takes the same text, giving m["1"], or mnull for no flag.
     */
    private static UMessage message(String flag) throws Exception {
        JSONObject body = new JSONObject().put("title", "Oven").put("text", "Keep cooking?").put("ticker", "Oven");
        JSONObject extra = new JSONObject().put("loc-args", flag).put("loc-key", "COOK_PROMPT");
        return new UMessage(new JSONObject().put("msg_id", "m" + flag).put("display_type", "notification")
                .put("body", body).put("extra", extra));
    }

    private static void setTopPackage(String packageName) {
        // A one-task list whose top activity is in the given package; the tests expect a prompt
        // only when that is the app's own package.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /** With no running task the app is not in front: the SDK's own notification, no prompt. */
    private static void noPromptWithoutTask(UmengMessageHandler handler) throws Exception {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // An empty list, not a foreign package, so the handler is also tried with no top task at
        // all.
        shadowOf(am).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        handler.getNotification(RuntimeEnvironment.getApplication(), message("[\"1\"]"));
        TestUtil.idle();
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    private static void startCooking() {
        // Starts cooking for the current user and waits through idle; if the start fails, the
        // stored exception shows in the assertion message.
        final AtomicReference<Object> result = new AtomicReference<Object>();
        new ACMsgHelper().startCooking(MainApplication.mUser.getUserId(), 180, 0, 0, 30, 0, new VoidCallback() {
            public void success() {
                result.set("ok");
            }

            public void error(ACException e) {
                result.set(e);
            }
        });
        TestUtil.idle();
        assertEquals("ok", result.get());
    }

    private static long workState() {
        // Reads workState from the oven's temperature data; the error callback stores nothing, so
        // a failed query throws on data.get() instead of returning a number.
        final AtomicReference<ACObject> data = new AtomicReference<ACObject>();
        new ACMsgHelper().queryTempData(MainApplication.mUser.getUserId(), new PayloadCallback<ACObject>() {
            public void success(ACObject o) {
                data.set(o);
            }

            public void error(ACException e) {
            }
        });
        TestUtil.idle();
        return data.get().getLong("workState");
    }

    private static String currentProperties() throws Exception {
        // Fetches the device's current properties as a JSON string. It waits with waitUntil
        // instead of a single idle, and an error is stored as its text, so the JSON parse in the
        // caller fails with that text.
        final AtomicReference<String> value = new AtomicReference<String>();
        AC.deviceDataMgr().fetchCurrentProperty("telrivel", ConstantCache.deviceId, new PayloadCallback<String>() {
            public void success(String s) {
                value.set(s);
            }

            public void error(ACException e) {
                value.set(e.toString());
            }
        });
        TestUtil.waitUntil("current properties", new Callable<Boolean>() {
            public Boolean call() {
                return value.get() != null;
            }
        });
        return value.get();
    }
}
