/*
 * Checks where the launcher sends a user, and how the app restores the signed-in account. The
 * entry screen finishes and starts registration. When the cloud account manager reports a login,
 * registration in turn finishes and passes on to home. initUserInfo rebuilds MainApplication.mUser
 * from the cloud session and leaves it null after logout.
 */
package com.telrivel.smart;

import android.content.Intent;

import com.bradalin.cloudservice.AC;
import com.telrivel.smart.activity.AppStartActivity;
import com.telrivel.smart.activity.IndexActivity;
import com.telrivel.smart.activity.RegisterActivity;
import com.telrivel.smart.application.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheEntryScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        AppStartActivity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        // With nobody signed in, the entry screen finishes at once and hands over to registration,
        // which stays open.
        assertTrue(start.isFinishing());
        RegisterActivity register = TestUtil.startNext(start, RegisterActivity.class);
        assertFalse(register.isFinishing());
    }

    @Test
    public void loggedInUserGoesOnToHome() throws Exception {
        TestUtil.signUp("start@mail.example", "secret1");
        assertTrue(AC.accountMgr().isLogin());
        AppStartActivity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        // Finished in onCreate, the entry screen goes no further through its lifecycle, as on a device.
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        // Only create is run, because registration finishes inside onCreate for a logged-in user
        // and starts home.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).create().get();
        assertTrue(register.isFinishing());
        IndexActivity index = TestUtil.startNext(register, IndexActivity.class);
        assertFalse(index.isFinishing());
    }

    @Test
    public void startRestoresTheLoggedInUser() throws Exception {
        long userId = TestUtil.signUp("restore@mail.example", "secret1");
        // mUser is cleared first, so the asserts prove that initUserInfo refilled it from the
        // session, including the nickname "cook" given at sign-up.
        MainApplication.mUser = null;
        MainApplication.getInstance().initUserInfo();
        assertEquals(userId, MainApplication.mUser.getUserId());
        assertEquals("cook", MainApplication.mUser.getNickName());

        AC.accountMgr().logout();
        // After logout, initUserInfo must leave mUser null rather than bring back the old account.
        MainApplication.mUser = null;
        MainApplication.getInstance().initUserInfo();
        assertNull(MainApplication.mUser);
    }
}
