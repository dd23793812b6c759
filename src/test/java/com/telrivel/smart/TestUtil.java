package com.telrivel.smart;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACDeviceBind;
import com.bradalin.service.ACException;
import com.bradalin.service.ACUserDevice;
import com.bradalin.service.ACUserInfo;
import com.telrivel.smart.application.MainApplication;
import com.telrivel.smart.model.UserInfo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: waiting for the main thread, and the cloud and screen steps many tests begin with. */
public final class TestUtil {
    private TestUtil() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background replies land there), at most 10 s. */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** The verification code the cloud mailed to this address (it writes it to the log). */
    public static String verifyCode(String email) {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ACCloud")) {
            if (item.msg.startsWith("verification code for " + email + ": ")) {
                code = item.msg.substring(item.msg.length() - 6);
            }
        }
        assertNotNull("no code mailed to " + email, code);
        return code;
    }

    /** Creates an account through the cloud SDK and logs it in, as the app's sign-up does. */
    public static long signUp(String email, String password) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<Object>();
        AC.accountMgr().sendVerifyCode(email, 7, new VoidCallback() {
            public void success() {
                result.set("sent");
            }

            public void error(ACException e) {
                result.set(e);
            }
        });
        idle();
        assertEquals("sent", result.get());
        AC.accountMgr().register(email, null, password, "cook", verifyCode(email), new PayloadCallback<ACUserInfo>() {
            public void success(ACUserInfo user) {
                result.set(user);
            }

            public void error(ACException e) {
                result.set(e);
            }
        });
        idle();
        ACUserInfo user = (ACUserInfo) result.get();
        MainApplication.UserLogin(new UserInfo(user.getUserId(), user.getName()));
        return user.getUserId();
    }

    /** Links the oven to the phone's Wi-Fi and binds it to the logged-in user; returns its device id. */
    public static long bindOven() {
        final AtomicReference<Object> result = new AtomicReference<Object>();
        AC.deviceActivator(2).startAbleLink("HomeWifi", "secret", AC.DEVICE_ACTIVATOR_DEFAULT_TIMEOUT,
                new PayloadCallback<List<ACDeviceBind>>() {
                    public void success(List<ACDeviceBind> binds) {
                        result.set(binds.get(0));
                    }

                    public void error(ACException e) {
                        result.set(e);
                    }
                });
        idle();
        ACDeviceBind bind = (ACDeviceBind) result.get();
        AC.bindMgr().bindDevice("telrivel", bind.getPhysicalDeviceId(), "oven", new PayloadCallback<ACUserDevice>() {
            public void success(ACUserDevice device) {
                result.set(device);
            }

            public void error(ACException e) {
                result.set(e);
            }
        });
        idle();
        return ((ACUserDevice) result.get()).getDeviceId();
    }

    /** Clicks a view as a user would: xUtils drops an @Event click that comes within 300 ms (real time) of the last one. */
    public static void tap(View view) throws InterruptedException {
        Thread.sleep(310);
        assertTrue("nothing handles the click", view.performClick());
    }

    public static void click(Activity activity, int id) throws InterruptedException {
        tap(activity.findViewById(id));
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The logged-in user's devices as the cloud lists them. */
    @SuppressWarnings("unchecked")
    public static List<ACUserDevice> devices() {
        final AtomicReference<Object> result = new AtomicReference<Object>();
        AC.bindMgr().listDevicesWithStatus(new PayloadCallback<List<ACUserDevice>>() {
            public void success(List<ACUserDevice> list) {
                result.set(list);
            }

            public void error(ACException e) {
                result.set(e);
            }
        });
        idle();
        return (List<ACUserDevice>) result.get();
    }

    /** Asserts that the activity started the expected screen next, and brings that screen up. */
    public static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
