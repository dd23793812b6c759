/*
 * Robolectric tests that drive the account screens by clicking buttons and typing into fields, and
 * check the results through toasts, the latest dialog, the next started activity, the cloud SDK's
 * login state and the app's static MainApplication.mUser. TestUtil.idle is run after each step
 * that talks to the cloud service, before the outcome is read. Accounts that tests only sign in to
 * are created first with TestUtil.signUp, followed by a logout. The private login helper signs in
 * directly through the SDK so a test can check that the stored credentials lead to the same user
 * id.
 */
package com.telrivel.smart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACUserInfo;
import com.facebook.Session;
import com.telrivel.smart.activity.IndexActivity;
import com.telrivel.smart.activity.LoginActivity;
import com.telrivel.smart.activity.RegisterActivity;
import com.telrivel.smart.activity.Signup1Activity;
import com.telrivel.smart.activity.Signup2Activity;
import com.telrivel.smart.application.MainApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up, password reset, email login and Facebook login, from the entry screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Clears the static user and the Facebook session before each test; the SDK's own login is
     * ended inside the tests with logout.
     */
    @Before
    public void loggedOut() {
        MainApplication.mUser = null;
        Session.setActiveSession(null);
    }

    @Test
    public void signUpFromTheEntryScreen() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TestUtil.click(register, R.id.btn_joinus);
        Signup1Activity signup1 = TestUtil.startNext(register, Signup1Activity.class);

        // No dot-separated part after the @, so the address is refused by a toast before any
        // request.
        type(signup1, R.id.et_email, "ann@mail");
        TestUtil.click(signup1, R.id.btn_send);
        TestUtil.idle();
        assertEquals("input correct email please", ShadowToast.getTextOfLatestToast());

        type(signup1, R.id.et_email, "ann@mail.example");
        // Kept so the countdown on the same button can be watched after the code is sent.
        Button send = (Button) signup1.findViewById(R.id.btn_send);
        TestUtil.click(signup1, R.id.btn_send);
        shadowOf(Looper.getMainLooper()).runOneTask(); // the address is new: the code is being sent
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        TestUtil.idle();
        assertFalse(progress.isShowing());
        assertEquals("verification code has been sent", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isEnabled());
        // The timer ticks once at start: (60000 + 999) / 1000 = 60, shown as "60s".
        assertEquals("60s", send.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // After 15 s about 45000 ms are left, giving (45000 + 999) / 1000 = 45.
        assertEquals("45s", send.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
        // 61 s in total passes the 60 s limit, so onFinish restores the button's original text and
        // enables it.
        assertTrue(send.isEnabled());
        assertEquals(signup1.getString(R.string.btnSend), send.getText().toString());

        type(signup1, R.id.et_code, TestUtil.verifyCode("ann@mail.example"));
        TestUtil.click(signup1, R.id.btn_next);
        Signup2Activity signup2 = TestUtil.startNext(signup1, Signup2Activity.class);
        type(signup2, R.id.edit_nname, "Ann");
        type(signup2, R.id.edit_passwd, "secret1");
        type(signup2, R.id.edit_passwdcfm, "secret1");
        TestUtil.click(signup2, R.id.btn_next);
        progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        TestUtil.idle();
        assertFalse(progress.isShowing());

        // Reaching the home screen is what ends a successful sign-up.
        TestUtil.startNext(signup2, IndexActivity.class);
        assertEquals("registered successful", ShadowToast.getTextOfLatestToast());
        assertTrue(AC.accountMgr().isLogin());
        assertEquals("Ann", MainApplication.mUser.getNickName());
        // Logging in again through the SDK with the new password gives the same user id, so the
        // account was stored with these credentials.
        assertEquals(MainApplication.mUser.getUserId(), login("ann@mail.example", "secret1").getUserId());
    }

    @Test
    public void signUpRefusesTakenAddressesBadCodesAndBadPasswords() throws Exception {
        TestUtil.signUp("taken@mail.example", "secret1");
        AC.accountMgr().logout();
        // Read before the second attempt, so that a new code being sent would show up as a
        // different value.
        String takenCode = TestUtil.verifyCode("taken@mail.example");

        Signup1Activity signup1 = Robolectric.buildActivity(Signup1Activity.class).setup().get();
        type(signup1, R.id.et_email, "taken@mail.example");
        TestUtil.click(signup1, R.id.btn_send);
        TestUtil.idle();
        assertEquals("this mail has been registered", ShadowToast.getTextOfLatestToast());
        // Same code and an enabled button: for a taken address no code is sent and no countdown
        // starts.
        assertEquals(takenCode, TestUtil.verifyCode("taken@mail.example"));
        assertTrue(signup1.findViewById(R.id.btn_send).isEnabled());

        type(signup1, R.id.et_email, "bob@mail.example");
        TestUtil.click(signup1, R.id.btn_send);
        TestUtil.idle();
        String code = TestUtil.verifyCode("bob@mail.example");
        // One character short, so the first screen refuses the code without going on.
        type(signup1, R.id.et_code, code.substring(1));
        TestUtil.click(signup1, R.id.btn_next);
        assertEquals("verification code is wrong", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(signup1).getNextStartedActivity());

        // Same length but never equal to the code, since the appended digit differs from the
        // dropped first one: "4821" becomes "8210".
        type(signup1, R.id.et_code, code.substring(1) + (code.charAt(0) == '0' ? "1" : "0"));
        TestUtil.click(signup1, R.id.btn_next);
        Signup2Activity signup2 = TestUtil.startNext(signup1, Signup2Activity.class);
        type(signup2, R.id.edit_passwd, "secret1");
        type(signup2, R.id.edit_passwdcfm, "secret1");
        TestUtil.click(signup2, R.id.btn_next);
        // The second screen checks, in this order, nickname present, password length and matching
        // confirmation.
        assertEquals("input nickname please", ShadowToast.getTextOfLatestToast());
        type(signup2, R.id.edit_nname, "Bob");
        type(signup2, R.id.edit_passwd, "short");
        type(signup2, R.id.edit_passwdcfm, "short");
        TestUtil.click(signup2, R.id.btn_next);
        assertEquals("password length should be greater than 6", ShadowToast.getTextOfLatestToast());
        type(signup2, R.id.edit_passwd, "secret1");
        type(signup2, R.id.edit_passwdcfm, "secret2");
        TestUtil.click(signup2, R.id.btn_next);
        assertEquals("the old and new password not same", ShadowToast.getTextOfLatestToast());

        type(signup2, R.id.edit_passwdcfm, "secret1");
        TestUtil.click(signup2, R.id.btn_next);
        TestUtil.idle();
        // The wrong code passed the first screen; only the final request is refused, and neither a
        // login nor a screen change follows.
        assertEquals("verification code is wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(signup2).getNextStartedActivity());
        assertFalse(AC.accountMgr().isLogin());
    }

    @Test
    public void passwordResetFromTheLoginScreen() throws Exception {
        // The id returned by the helper is compared with the user after the reset.
        long userId = TestUtil.signUp("carol@mail.example", "oldpass1");
        AC.accountMgr().logout();
        MainApplication.mUser = null;

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestUtil.click(login, R.id.textView);
        Signup1Activity signup1 = TestUtil.startNext(login, Signup1Activity.class);
        // Opened from the login screen, the same first screen works in reset mode, shown by its
        // title.
        assertEquals("Reset Password", ((TextView) signup1.findViewById(R.id.tv_theme)).getText().toString());

        type(signup1, R.id.et_email, "nobody@mail.example");
        TestUtil.click(signup1, R.id.btn_send);
        TestUtil.idle();
        // The reverse of sign-up: a reset needs an address that is already registered.
        assertEquals("This e-mail has not been registered", ShadowToast.getTextOfLatestToast());

        type(signup1, R.id.et_email, "carol@mail.example");
        TestUtil.click(signup1, R.id.btn_send);
        TestUtil.idle();
        type(signup1, R.id.et_code, TestUtil.verifyCode("carol@mail.example"));
        TestUtil.click(signup1, R.id.btn_next);
        Signup2Activity signup2 = TestUtil.startNext(signup1, Signup2Activity.class);
        // No nickname is typed; in reset mode the second screen goes ahead without one.
        type(signup2, R.id.edit_passwd, "newpass1");
        type(signup2, R.id.edit_passwdcfm, "newpass1");
        TestUtil.click(signup2, R.id.btn_next);
        TestUtil.idle();

        TestUtil.startNext(signup2, IndexActivity.class);
        assertEquals("reset password successful", ShadowToast.getTextOfLatestToast());
        // A reset keeps the existing account and its user id, and the new password then works.
        assertEquals(userId, MainApplication.mUser.getUserId());
        assertEquals(userId, login("carol@mail.example", "newpass1").getUserId());
    }

    @Test
    public void emailLogin() throws Exception {
        long userId = TestUtil.signUp("dan@mail.example", "secret1");
        AC.accountMgr().logout();
        MainApplication.mUser = null;

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TestUtil.click(register, R.id.btn_email);
        LoginActivity login = TestUtil.startNext(register, LoginActivity.class);
        type(login, R.id.edit_email, "dan@mail.example");
        type(login, R.id.edit_passwd, "secret1");
        TestUtil.click(login, R.id.button);
        // The progress dialog shows while the request is pending and is gone once the loop is
        // idle.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestUtil.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        TestUtil.startNext(login, IndexActivity.class);
        assertEquals("login success", ShadowToast.getTextOfLatestToast());
        // The login screen finishes itself on success.
        assertTrue(login.isFinishing());
        assertTrue(AC.accountMgr().isLogin());
        assertEquals(userId, MainApplication.mUser.getUserId());
    }

    @Test
    public void emailLoginErrors() throws Exception {
        TestUtil.signUp("erin@mail.example", "secret1");
        AC.accountMgr().logout();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The format check runs first, so no request is made for this address.
        type(login, R.id.edit_email, "erin.mail.example");
        type(login, R.id.edit_passwd, "secret1");
        TestUtil.click(login, R.id.button);
        TestUtil.idle();
        assertEquals("input correct email please", ShadowToast.getTextOfLatestToast());

        type(login, R.id.edit_email, "nobody@mail.example");
        TestUtil.click(login, R.id.button);
        TestUtil.idle();
        assertEquals("user not exist", ShadowToast.getTextOfLatestToast());

        type(login, R.id.edit_email, "erin@mail.example");
        type(login, R.id.edit_passwd, "secret2");
        TestUtil.click(login, R.id.button);
        TestUtil.idle();
        assertEquals("password is wrong", ShadowToast.getTextOfLatestToast());

        // None of the three failures left the login screen or logged in.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(AC.accountMgr().isLogin());
    }

    @Test
    public void facebookLoginKeepsOneUserPerAccount() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TestUtil.idle();
        Button facebook = (Button) register.findViewById(R.id.btn_facebook);
        facebook.performClick();
        TestUtil.idle();

        // A successful Facebook login opens the home screen with this page extra.
        Intent intent = shadowOf(register).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("loginByOpenIdForShow", intent.getStringExtra("page"));
        assertTrue(AC.accountMgr().isLogin());
        long userId = MainApplication.mUser.getUserId();

        // Opened again while logged in, the entry screen hands over to the home screen once.
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).create().get();
        TestUtil.idle();
        assertEquals(IndexActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // Exactly one hand-over: a second start would make this non-null.
        assertNull(shadowOf(again).getNextStartedActivity());

        facebook.performClick(); // the session is open: this logs out of Facebook
        TestUtil.idle();
        assertFalse(Session.getActiveSession().isOpened());
        AC.accountMgr().logout();
        MainApplication.mUser = null;
        // The Facebook logout alone starts no screen; the test clears the SDK login and the static
        // user itself.
        assertNull(shadowOf(register).getNextStartedActivity());

        facebook.performClick();
        TestUtil.idle();
        TestUtil.startNext(register, IndexActivity.class);
        assertTrue(AC.accountMgr().isLogin());
        // Logging in again with the same Facebook account gives the same user id, not a new user.
        assertEquals(userId, MainApplication.mUser.getUserId());
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Logs in through the cloud SDK, as a later start of the app would. */
    private static ACUserInfo login(String email, String password) {
        // Holds the value the callback delivers, so it can be read after the loop runs.
        final AtomicReference<ACUserInfo> user = new AtomicReference<ACUserInfo>();
        AC.accountMgr().login(email, password, new PayloadCallback<ACUserInfo>() {
            public void success(ACUserInfo value) {
                user.set(value);
            }

            public void error(ACException e) {
            }
        });
        // The callback only runs once the loop is idle, so the result is read after this.
        TestUtil.idle();
        // An error leaves the reference null, so a failed login fails here.
        assertNotEquals(null, user.get());
        return user.get();
    }
}
