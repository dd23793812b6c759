/*
 * Robolectric tests that switch the app language from the settings screen and from the entry
 * screen. Each test picks a language with a radio button and checks the value stored under lan in
 * the smart preferences. It then follows the restart into AppStartActivity and RegisterActivity
 * and checks the new strings, the checked button and AppUtils.getLanguage. The settings path
 * starts AppStartActivity at once with CLEAR_TOP. The entry path schedules the restart with an
 * alarm and also starts a thread that would end the process, which stopExit interrupts.
 */
package com.telrivel.smart;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.RadioButton;

import com.telrivel.smart.activity.AppStartActivity;
import com.telrivel.smart.activity.RegisterActivity;
import com.telrivel.smart.activity.SettingsActivity;
import com.telrivel.smart.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The language chosen on the settings and entry screens is stored, the app restarts and speaks it. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @Test
    public void settingsSwitchToChineseRestartsTheApp() throws Exception {
        // A fresh application has English checked; Chinese (rb_zh) is stored as 2 and read back as
        // zh_CN.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RadioButton zh = (RadioButton) settings.findViewById(R.id.rb_zh);
        assertTrue(((RadioButton) settings.findViewById(R.id.rb_english)).isChecked());
        Thread.sleep(300); // xUtils drops a click within 300 ms of the last one
        zh.performClick();
        assertEquals(2, prefs().getInt("lan", -1));

        // The click starts the restart right away, so the next started activity already holds it.
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(AppStartActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The restart intent builds the next AppStartActivity, which goes on to RegisterActivity
        // in the stored language.
        AppStartActivity start = Robolectric.buildActivity(AppStartActivity.class, restart).setup().get();
        RegisterActivity register = TestUtil.startNext(start, RegisterActivity.class);
        assertEquals("使用邮箱登录", ((Button) register.findViewById(R.id.btn_email)).getText().toString());
        assertTrue(((RadioButton) register.findViewById(R.id.rb_zh)).isChecked());
        assertEquals("zh_CN", AppUtils.getLanguage(register));
    }

    @Test
    public void entryScreenChoiceSchedulesARestart() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Thread.sleep(300);
        // Hong Kong Chinese (rb_zhhk) is stored as 1 and read back as zh_HK.
        register.findViewById(R.id.rb_zhhk).performClick();
        // stopExit has to run right after the click and before the exit thread's delay runs out,
        // or the test JVM ends.
        assertTrue("no exit pending", stopExit());
        assertEquals(1, prefs().getInt("lan", -1));
        assertEquals("App Restart", ShadowToast.getTextOfLatestToast());

        AlarmManager alarms = (AlarmManager) register.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The alarm is set for about now; the 10-second window leaves room for the time the test
        // takes.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis()) < 10000);
        PendingIntent operation = alarm.operation;
        // The pending intent must start an activity, and its saved intent is replayed below as the
        // restart.
        assertTrue(shadowOf(operation).isActivityIntent());
        Intent restart = shadowOf(operation).getSavedIntent();
        assertEquals(AppStartActivity.class.getName(), restart.getComponent().getClassName());

        AppStartActivity start = Robolectric.buildActivity(AppStartActivity.class, restart).setup().get();
        RegisterActivity next = TestUtil.startNext(start, RegisterActivity.class);
        assertEquals("以電郵登入", ((Button) next.findViewById(R.id.btn_email)).getText().toString());
        assertTrue(((RadioButton) next.findViewById(R.id.rb_zhhk)).isChecked());
        assertFalse(((RadioButton) next.findViewById(R.id.rb_english)).isChecked());
        assertEquals("zh_HK", AppUtils.getLanguage(next));
    }

    /** Interrupts RegisterActivity's thread that would end the process (and the test JVM) after 5 s. */
    private static boolean stopExit() {
        // Matches by class name prefix, which also covers RegisterActivity's inner and anonymous
        // thread classes, and interrupts only the first match; false means no exit was pending.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(RegisterActivity.class.getName())) {
                thread.interrupt();
                return true;
            }
        }
        return false;
    }

    /**
     * Both screens store the language under lan in this file; the -1 default in the reads above
     * shows up when the key is missing.
     */
    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("smart", Context.MODE_PRIVATE);
    }
}
