/*
 * Tests of the cloud device-data client covering three areas: fetching current, history and
 * warning state; push subscriptions for online status, property and warning changes; and the
 * fast-report schedule. cook() starts or stops the bound oven through ACMsgHelper, as the app
 * does, to produce state changes. Fetch results go through callback() into an AtomicReference, and
 * await() polls until it holds a payload or an exception. Pushes and scheduled rounds are driven
 * by moving the main looper's clock with idleFor.
 */
package com.telrivel.smart;

import android.os.Looper;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACDeviceDataMgr;
import com.bradalin.service.ACException;
import com.bradalin.service.QueryOption;
import com.telrivel.smart.application.MainApplication;
import com.telrivel.smart.config.ConstantCache;
import com.telrivel.smart.utils.ACMsgHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The cloud device data client, reached through AC.deviceDataMgr(). */
@RunWith(RobolectricTestRunner.class)
public class DeviceDataTest {

    /**
     * Domain passed to every client call in this class.
     */
    private static final String DOMAIN = "telrivel";

    @Test
    public void fetchesCurrentHistoryAndWarnings() throws Exception {
        TestUtil.signUp("data1@mail.example", "secret1");
        long deviceId = TestUtil.bindOven();
        ConstantCache.deviceId = deviceId;
        ACDeviceDataMgr mgr = AC.deviceDataMgr();
        // deviceDataMgr() returns the same client each time it is called.
        assertSame(mgr, AC.deviceDataMgr());
        // One start at 200 then one stop leave two history records: workState 3, then 2.
        cook(true, 200);
        cook(false, 0);

        // The current property comes back as a JSON string. After the stop, workState is 2 and the
        // target high is still 200.
        JSONObject current = new JSONObject((String) await(fetchCurrent(mgr, deviceId)));
        assertEquals(2, current.getInt("workState"));
        assertEquals(200, current.getInt("temperatureTargetHigh"));

        final AtomicReference<Object> history = new AtomicReference<Object>();
        // History records arrive as JSON strings, oldest first: the start (3) before the stop (2).
        mgr.fetchHistoryProperty(DOMAIN, deviceId, new QueryOption(), callback(history));
        List<?> records = (List<?>) await(history);
        assertEquals(2, records.size());
        assertEquals(3, new JSONObject((String) records.get(0)).getInt("workState"));
        assertEquals(2, new JSONObject((String) records.get(1)).getInt("workState"));

        // At a 200 target the warning status shows no overheat; the push test shows a 240 target
        // reporting overheat 1.
        assertEquals("{\"overheat\":0}", await(fetchWarning(mgr, deviceId)));

        AC.accountMgr().logout();
        // Cleared first because await() only waits for a non-null value; without this it would
        // return the old list at once.
        history.set(null);
        mgr.fetchHistoryProperty(DOMAIN, deviceId, new QueryOption(), callback(history));
        // After logout, each of the three fetches fails with the NO_LOGIN error code.
        assertEquals(ACException.NO_LOGIN, ((ACException) await(history)).getErrorCode());
        assertEquals(ACException.NO_LOGIN, ((ACException) await(fetchCurrent(mgr, deviceId))).getErrorCode());
        assertEquals(ACException.NO_LOGIN, ((ACException) await(fetchWarning(mgr, deviceId))).getErrorCode());
    }

    @Test
    public void pushedTopicsReachTheReceivers() throws Exception {
        TestUtil.signUp("data2@mail.example", "secret1");
        ACDeviceDataMgr mgr = AC.deviceDataMgr();
        final List<String> got = new ArrayList<String>();
        // All three listeners append one line to got per event, so the order of got shows the
        // order of delivery.
        mgr.registerOnlineStatusListener(new ACDeviceDataMgr.OnlineStatusListener() {
            public void onStatusChanged(String subDomain, long deviceId, boolean online) {
                got.add("status " + subDomain + " " + deviceId + " " + online);
            }
        });
        mgr.registerPropertyReceiver(new ACDeviceDataMgr.PropertyReceiver() {
            public void onPropertyReceive(String subDomain, long deviceId, String value) {
                try {
                    // A value that fails to parse records the exception's text, so the assertion
                    // below shows it.
                    got.add("property " + deviceId + " " + new JSONObject(value).getInt("workState"));
                } catch (Exception e) {
                    got.add(e.toString());
                }
            }
        });
        mgr.registerWarningReceiver(new ACDeviceDataMgr.WarningReceiver() {
            public void onWarningReceive(String subDomain, long deviceId, String value) {
                got.add("warning " + deviceId + " " + value);
            }
        });
        // The cloud gives the first oven that joins the logical id 5001.
        mgr.subscribeOnlineStatus(DOMAIN, 5001, done());
        // Lets the online-status subscription complete before the oven is bound.
        TestUtil.idle();
        // The property and warning subscriptions need the real device id, so they come after
        // binding.
        long deviceId = TestUtil.bindOven();
        ConstantCache.deviceId = deviceId;
        mgr.subscribeProperty(DOMAIN, deviceId, done());
        mgr.subscribeWarning(DOMAIN, deviceId, done());
        TestUtil.idle();

        // Cooking at 240, then moving the clock 25 minutes, yields one online event, one property
        // push with workState 3 and one warning with overheat 1, in that order.
        cook(true, 240);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(25));
        // A fetch is awaited before got is read.
        await(fetchCurrent(mgr, deviceId));
        assertEquals("[status telrivel " + deviceId + " true, property " + deviceId + " 3, warning " + deviceId
                + " {\"overheat\":1}]", got.toString());
        assertEquals("{\"overheat\":1}", await(fetchWarning(mgr, deviceId)));

        // After unsubscribing the property and all warnings, a stop and five more minutes leave
        // got empty; the online-status subscription is still in place, yet nothing arrives either.
        got.clear();
        mgr.unSubscribeProperty(DOMAIN, deviceId, done());
        mgr.unSubscribeAllWarning();
        TestUtil.idle();
        cook(false, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        await(fetchCurrent(mgr, deviceId));
        assertEquals("[]", got.toString());
    }

    @Test
    public void fastReportCallsBackOnceUntilDisabled() throws Exception {
        TestUtil.signUp("data3@mail.example", "secret1");
        long deviceId = TestUtil.bindOven();
        ACDeviceDataMgr mgr = AC.deviceDataMgr();
        final List<String> calls = new ArrayList<String>();
        // Interval 1 for the bound oven; the callback only adds to calls.
        mgr.enableDeviceFastReport(DOMAIN, deviceId, 1, counting(calls, "first"));
        TestUtil.waitUntil("fast report", new Callable<Boolean>() {
            public Boolean call() {
                return !calls.isEmpty();
            }
        });
        // Three one-minute clock steps. The sleep gives background replies time before idle()
        // delivers them. Only one "first success" stays in calls, so the callback fires once
        // however many rounds run.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            Thread.sleep(100);
            TestUtil.idle();
        }
        // The disable callback reports its own success.
        mgr.disableDeviceFastReport(DOMAIN, deviceId, counting(calls, "disabled"));
        TestUtil.idle();
        assertEquals("[first success, disabled success]", calls.toString());

        // Disabled before its first round: that round never runs.
        calls.clear();
        // Enabling and disabling at once: after a minute only the disable's success appears.
        mgr.enableDeviceFastReport(DOMAIN, deviceId, 1, counting(calls, "second"));
        mgr.disableDeviceFastReport(DOMAIN, deviceId, counting(calls, "disabled"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Thread.sleep(200);
        TestUtil.idle();
        assertEquals("[disabled success]", calls.toString());

        // An offline device: enabled twice it runs one task, a failed round is tried again, and a
        // round whose reply comes after the disable posts no other.
        calls.clear();
        // deviceId + 1 is not bound to this user. Only "b" entries appear below, so the second
        // enable's callback is the one the single task uses.
        mgr.enableDeviceFastReport(DOMAIN, deviceId + 1, 1, counting(calls, "a"));
        mgr.enableDeviceFastReport(DOMAIN, deviceId + 1, 1, counting(calls, "b"));
        // Every failed round reports error 3807 through that callback.
        TestUtil.waitUntil("failed round", new Callable<Boolean>() {
            public Boolean call() {
                return !calls.isEmpty();
            }
        });
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            Thread.sleep(200);
        }
        // The last "b error 3807" arrives after the disable; the following 120 seconds add no
        // further entry.
        mgr.disableDeviceFastReport(DOMAIN, deviceId + 1, counting(calls, "disabled"));
        TestUtil.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        Thread.sleep(200);
        TestUtil.idle();
        assertEquals("[b error 3807, b error 3807, disabled success, b error 3807]", calls.toString());
    }

    /**
     * Records each outcome as its name with "success", or with "error" and the code.
     */
    private static VoidCallback counting(final List<String> calls, final String name) {
        return new VoidCallback() {
            public void success() {
                calls.add(name + " success");
            }

            public void error(ACException e) {
                calls.add(name + " error " + e.getErrorCode());
            }
        };
    }

    /**
     * For calls that must succeed: an error throws AssertionError with the cloud exception as its
     * cause.
     */
    private static VoidCallback done() {
        return new VoidCallback() {
            public void success() {
            }

            public void error(ACException e) {
                throw new AssertionError(e);
            }
        };
    }

    /** Starts (target in °C, 30 minutes) or stops the oven the way the app does. */
    private static void cook(boolean start, int target) {
        ACMsgHelper helper = new ACMsgHelper();
        // signUp leaves the signed-in user in MainApplication.mUser.
        long userId = MainApplication.mUser.getUserId();
        if (start) {
            // Sends the target and the 30-minute time in the same way the app does; done() fails
            // on any error.
            helper.startCooking(userId, target, 0, 0, 30, 0, done());
        } else {
            helper.stopCooking(userId, done());
        }
        // Lets the start or stop callback run before the next step.
        TestUtil.idle();
    }

    private static AtomicReference<Object> fetchCurrent(ACDeviceDataMgr mgr, long deviceId) {
        // Returned empty; the callback fills it later, and await() waits for that.
        AtomicReference<Object> result = new AtomicReference<Object>();
        mgr.fetchCurrentProperty(DOMAIN, deviceId, callback(result));
        return result;
    }

    private static AtomicReference<Object> fetchWarning(ACDeviceDataMgr mgr, long deviceId) {
        AtomicReference<Object> result = new AtomicReference<Object>();
        mgr.fetchWarningStatus(DOMAIN, deviceId, callback(result));
        return result;
    }

    /**
     * Stores the payload or the exception in the same reference, so each caller casts by the
     * result it expects.
     */
    private static <T> PayloadCallback<T> callback(final AtomicReference<Object> result) {
        return new PayloadCallback<T>() {
            public void success(T payload) {
                result.set(payload);
            }

            public void error(ACException e) {
                result.set(e);
            }
        };
    }

    private static Object await(final AtomicReference<Object> result) throws Exception {
        // Polls until the reference is set. A success with a null payload looks the same as no
        // reply, and the wait ends with TestUtil.waitUntil's failure.
        TestUtil.waitUntil("cloud reply", new Callable<Boolean>() {
            public Boolean call() {
                return result.get() != null;
            }
        });
        return result.get();
    }
}
