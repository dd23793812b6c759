/*
 * Exercises the Settings screen and the screens it opens under Robolectric, with cloud account and
 * oven steps taken through TestUtil. Tests that need an account sign up their own address. Screens
 * are chained by reading the intent the current activity started and building that activity from
 * it. Dialogs are confirmed through the newest AlertDialog, and the main looper is idled after
 * each step whose result arrives through a callback.
 */
package com.telrivel.smart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.telrivel.smart.activity.IndexActivity;
import com.telrivel.smart.activity.LinkActivity;
import com.telrivel.smart.activity.RegisterActivity;
import com.telrivel.smart.activity.SettingsActivity;
import com.telrivel.smart.activity.ShopActivity;
import com.telrivel.smart.activity.SupportActivity;
import com.telrivel.smart.activity.TypeSettingActivity;
import com.telrivel.smart.config.ConstantCache;
import com.telrivel.smart.utils.ACMsgHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        // ConstantCache fields are static and outlive each test, so they are reset here so that
        // every test starts with no cached device.
        ConstantCache.deviceId = 0;
        ConstantCache.acObject = null;
    }

    @Test
    public void temperatureSetUpNeedsLoginAndDevice() throws Exception {
        // Built directly with nobody signed in, so the first tap must be refused with the sign-in
        // toast.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestUtil.click(settings, R.id.ll_tempset);
        assertEquals("Please sign in", ShadowToast.getTextOfLatestToast());

        TestUtil.signUp("unit@mail.example", "secret1");
        TestUtil.click(settings, R.id.ll_tempset);
        assertEquals("Please pair an oven first", ShadowToast.getTextOfLatestToast());
        // A refused tap starts no screen, so no intent is waiting to be read.
        assertNull(shadowOf(settings).getNextStartedActivity());

        TestUtil.bindOven();
        // The Settings built before pairing is dropped; a new one is reached through the home
        // screen, so that the freshly bound oven is known when the tap is handled.
        settings = settingsFromHome();
        TestUtil.click(settings, R.id.ll_tempset);
        // startNext fails unless the type screen was the one started, and brings it up.
        TestUtil.startNext(settings, TypeSettingActivity.class);
    }

    @Test
    public void unitChoiceIsSavedAndShown() throws Exception {
        long userId = TestUtil.signUp("fahrenheit@mail.example", "secret1");
        // The device id goes straight into ConstantCache, because this test opens the unit screen
        // without passing through home.
        ConstantCache.deviceId = TestUtil.bindOven();
        TypeSettingActivity type = Robolectric.buildActivity(TypeSettingActivity.class).setup().get();
        // Idling lets the saved unit arrive before the radio buttons are read.
        TestUtil.idle();
        RadioButton celsius = (RadioButton) type.findViewById(R.id.rb_type_c);
        RadioButton fahrenheit = (RadioButton) type.findViewById(R.id.rb_type_f);
        // Celsius is what a new account shows.
        assertTrue(celsius.isChecked());
        fahrenheit.performClick();
        TestUtil.click(type, R.id.btn_temptypeset);
        TestUtil.idle();
        // The screen finishes only once the save callback has run on the looper.
        assertTrue(type.isFinishing());

        // A fresh instance reads the choice back, so the checked button shows that it was stored
        // and not just kept in the old view.
        type = Robolectric.buildActivity(TypeSettingActivity.class).setup().get();
        TestUtil.idle();
        assertTrue(((RadioButton) type.findViewById(R.id.rb_type_f)).isChecked());
        assertFalse(((RadioButton) type.findViewById(R.id.rb_type_c)).isChecked());

        // 200 °C set on the oven shows as 392 °F in the header.
        new ACMsgHelper().startCooking(userId, 200, 0, 0, 45, 0, new VoidCallback() {
            public void success() {
            }

            public void error(ACException e) {
                throw new AssertionError(e.getMessage());
            }
        });
        ActivityController<IndexActivity> home = Robolectric.buildActivity(IndexActivity.class).setup();
        TestUtil.idle();
        // 200 × 9 / 5 + 32 = 392. The number and the unit sit in separate views.
        assertEquals("392", TestUtil.text(home.get(), R.id.tv_temval1));
        assertEquals("°F", TestUtil.text(home.get(), R.id.tv_temunit1));
        home.pause();
    }

    @Test
    public void unbindReleasesTheOven() throws Exception {
        TestUtil.signUp("unbind@mail.example", "secret1");
        TestUtil.bindOven();
        SettingsActivity settings = settingsFromHome();
        // Confirming the unpair dialog must reset the cached id to 0 and leave the cloud listing
        // no device for this user.
        TestUtil.click(settings, R.id.ll_unbind);
        confirm();
        assertEquals("Oven unpaired", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ConstantCache.deviceId);
        assertTrue(TestUtil.devices().isEmpty());
    }

    @Test
    public void logoutReturnsToRegistration() throws Exception {
        TestUtil.signUp("logout@mail.example", "secret1");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestUtil.click(settings, R.id.ll_logout);
        confirm();
        // Logging out ends the cloud session and finishes Settings, after which registration must
        // be the next screen started.
        assertFalse(AC.accountMgr().isLogin());
        assertTrue(settings.isFinishing());
        TestUtil.startNext(settings, RegisterActivity.class);
    }

    @Test
    public void supportPagesAndShop() throws Exception {
        // No account is needed: the support, legal and shop pages all open while logged out.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TestUtil.click(settings, R.id.ll_support);
        SupportActivity support = TestUtil.startNext(settings, SupportActivity.class);

        TestUtil.click(support, R.id.tv_privacy);
        LinkActivity link = TestUtil.startNext(support, LinkActivity.class);
        // LinkActivity shows either the privacy or the terms section, chosen by the link tapped,
        // and hides the other.
        assertEquals(View.VISIBLE, link.findViewById(R.id.pp_content).getVisibility());
        assertEquals(View.GONE, link.findViewById(R.id.tos_content).getVisibility());

        // Support stays the screen that starts each page, so every tap's intent is read from it
        // again.
        TestUtil.click(support, R.id.tv_terms);
        link = TestUtil.startNext(support, LinkActivity.class);
        assertEquals(View.VISIBLE, link.findViewById(R.id.tos_content).getVisibility());
        assertEquals(View.GONE, link.findViewById(R.id.pp_content).getVisibility());

        TestUtil.click(support, R.id.tv_shop);
        ShopActivity shop = TestUtil.startNext(support, ShopActivity.class);
        WebView web = (WebView) shop.findViewById(R.id.wv_shop);
        // The shop screen loads this fixed store address into its WebView when it opens.
        assertEquals("http://www.poolstore.example/chi/estore/", shadowOf(web).getLastLoadedUrl());
    }

    /** Opens Settings from the home screen once its header has found the bound oven. */
    private static SettingsActivity settingsFromHome() throws Exception {
        ActivityController<IndexActivity> home = Robolectric.buildActivity(IndexActivity.class).setup();
        // Idling lets the home header's device lookup return before Settings is tapped.
        TestUtil.idle();
        TestUtil.click(home.get(), R.id.ll_settings);
        // Pausing home mirrors it leaving the foreground while Settings opens over it.
        home.pause();
        return TestUtil.startNext(home.get(), SettingsActivity.class);
    }

    /**
     * Taps the positive button of the newest dialog, failing if no click handler is set, then
     * idles so that the reply to the confirmed action is handled before the caller asserts.
     */
    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        TestUtil.idle();
    }
}
