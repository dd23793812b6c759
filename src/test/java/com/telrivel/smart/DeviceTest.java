/*
 * Robolectric tests of the oven set-up flow: the Wi-Fi screen, the loading screen, pairing, the
 * device-name field, and the web pages that two screens host. network() fakes the phone's Wi-Fi
 * name and active connection type through shadows. DeviceActivity or DeviceloadingActivity then
 * starts Device2Activity with the oven's physical id and sub-domain. Pairing binds the oven to the
 * user that TestUtil.signUp created, checked through TestUtil.devices(). The web-page tests read
 * the loaded asset through asset(), end the progress dialog by calling onPageFinished themselves,
 * and call the screen's script interface directly.
 */
package com.telrivel.smart;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bradalin.cloudservice.AC;
import com.telrivel.smart.activity.Device2Activity;
import com.telrivel.smart.activity.DeviceActivity;
import com.telrivel.smart.activity.DeviceInterfaceActivity;
import com.telrivel.smart.activity.DeviceloadingActivity;
import com.telrivel.smart.activity.IndexActivity;
import com.telrivel.smart.activity.RegisterInterfaceActivity;
import com.telrivel.smart.application.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.InputStream;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * Physical id that the set-up screens are expected to pass on to the pairing screen.
     */
    private static final String OVEN = "0C8B95A1F2E4";

    @Test
    public void deviceScreenLinksTheOvenOverWifi() throws Exception {
        // The phone is on Wi-Fi, so the screen fills in the network's name.
        network("HomeWifi", ConnectivityManager.TYPE_WIFI);
        DeviceActivity device = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        assertEquals("HomeWifi", ((TextView) device.findViewById(R.id.tv_wifi)).getText().toString());

        EditText password = (EditText) device.findViewById(R.id.edit_wifipsd);
        // Each tap flips the password field's input type. 0x81 is text with the password variation
        // (hidden), and 0x91 is text with the visible-password variation.
        TestUtil.click(device, R.id.iv_psdstate);
        assertEquals(0x81, password.getInputType());
        TestUtil.click(device, R.id.iv_psdstate);
        assertEquals(0x91, password.getInputType());

        password.setText("secret");
        // Connect, then idle so the linking step can finish and start the pairing screen.
        TestUtil.click(device, R.id.btnConnectwifi);
        TestUtil.idle();
        Device2Activity pair = TestUtil.startNext(device, Device2Activity.class);
        // The pairing screen receives the oven's physical id and sub-domain id 1.
        assertEquals(OVEN, pair.getIntent().getStringExtra("physicalDeviceId"));
        assertEquals(1L, pair.getIntent().getLongExtra("subDomainId", 0));
    }

    @Test
    public void deviceScreenAsksForTheRouter() throws Exception {
        // On a mobile connection, connect only shows a toast asking for the router and starts
        // nothing.
        network("HomeWifi", ConnectivityManager.TYPE_MOBILE);
        DeviceActivity device = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        TestUtil.click(device, R.id.btnConnectwifi);
        TestUtil.idle();
        assertEquals(device.getString(R.string.msg_wifi_router), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(device).getNextStartedActivity());
    }

    @Test
    public void loadingScreenLinksAndFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceloadingActivity.class);
        // The loading screen takes the network name and password from extras.
        intent.putExtra("ssid", "HomeWifi").putExtra("password", "secret");
        DeviceloadingActivity loading = Robolectric.buildActivity(DeviceloadingActivity.class, intent).setup().get();
        TestUtil.idle();
        // After linking, the screen finishes itself and opens the pairing screen.
        assertTrue(loading.isFinishing());
        Device2Activity pair = TestUtil.startNext(loading, Device2Activity.class);
        assertEquals(OVEN, pair.getIntent().getStringExtra("physicalDeviceId"));
    }

    @Test
    public void pairingBindsTheOvenAndClosesTheSetUp() throws Exception {
        TestUtil.signUp("pair@mail.example", "secret1");
        network("HomeWifi", ConnectivityManager.TYPE_WIFI);
        DeviceActivity device = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        TestUtil.click(device, R.id.btnConnectwifi);
        TestUtil.idle();
        Device2Activity pair = TestUtil.startNext(device, Device2Activity.class);
        // The user has no devices before pairing.
        assertTrue(TestUtil.devices().isEmpty());

        TestUtil.click(pair, R.id.btnPair);
        TestUtil.idle();
        // The bound oven gets 10 seconds before the set-up closes, while the screen keeps running.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The screen has not finished while the spinner is up.
        assertFalse(pair.isFinishing());
        // Ten seconds later the spinner has gone, a success toast has shown, and both set-up
        // screens are finishing with one device bound.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("bind device success", ShadowToast.getTextOfLatestToast());
        assertTrue(pair.isFinishing());
        assertTrue(device.isFinishing());
        assertEquals(1, TestUtil.devices().size());

        // With an oven bound already, pair binds nothing and leaves no spinner.
        pair = Robolectric.buildActivity(Device2Activity.class, pair.getIntent()).setup().get();
        // A second pairing attempt shows the "Existing devcie" toast, in the spelling the screen
        // uses, and closes the spinner.
        TestUtil.click(pair, R.id.btnPair);
        TestUtil.idle();
        assertEquals("Existing devcie", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ovenOfAnotherUserIsNotBound() throws Exception {
        // The owner binds the oven and logs out, then a second user signs up.
        TestUtil.signUp("owner@mail.example", "secret1");
        TestUtil.bindOven();
        AC.accountMgr().logout();
        TestUtil.signUp("guest@mail.example", "secret1");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Device2Activity.class);
        // Opening the pairing screen directly needs the same extras the set-up screens pass.
        intent.putExtra("physicalDeviceId", OVEN).putExtra("subDomainId", 1L);
        Device2Activity pair = Robolectric.buildActivity(Device2Activity.class, intent).setup().get();
        TestUtil.click(pair, R.id.btnPair);
        TestUtil.idle();
        // Binding an oven that belongs to another user shows "device already bound". The screen
        // stays open and the guest has no devices.
        assertEquals("device already bound", ShadowToast.getTextOfLatestToast());
        assertFalse(pair.isFinishing());
        assertTrue(TestUtil.devices().isEmpty());
    }

    @Test
    public void enterInTheNameOpensTheNamePage() {
        Device2Activity pair = Robolectric.buildActivity(Device2Activity.class).setup().get();
        EditText name = (EditText) pair.findViewById(R.id.edit_devicename);
        name.setText("Kitchen");
        // Enter on the name field is handled (it returns true) and opens the name page.
        assertTrue(name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        DeviceInterfaceActivity page = TestUtil.startNext(pair, DeviceInterfaceActivity.class);
        // The page extra names the asset page that DeviceInterfaceActivity loads.
        assertEquals("changeDeviceNameForShow", page.getIntent().getStringExtra("page"));
    }

    @Test
    public void devicePageLoadsItsAssetAndClosesFromScript() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceInterfaceActivity.class);
        intent.putExtra("page", "changeDeviceNameForShow");
        DeviceInterfaceActivity page = Robolectric.buildActivity(DeviceInterfaceActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.wv_device);
        // asset() reads the loaded file from the APK assets, which shows that the page really
        // exists and calls device.jumptoPage.
        assertTrue(asset(shadowOf(web).getLastLoadedUrl()).contains("device.jumptoPage("));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Robolectric does not finish page loads by itself, so the test calls onPageFinished to
        // close the progress dialog.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ((DeviceInterfaceActivity) shadowOf(web).getJavascriptInterface("device")).jumptoPage("back");
        // Lets the "back" jump run, which finishes the screen.
        TestUtil.idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void registerPageOpensHomeFromScript() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterInterfaceActivity.class);
        intent.putExtra("page", "registerForShow");
        RegisterInterfaceActivity page = Robolectric.buildActivity(RegisterInterfaceActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.wv_register);
        // The register page calls register.jumptoPage, the name of the script interface the screen
        // exposes.
        assertTrue(asset(shadowOf(web).getLastLoadedUrl()).contains("register.jumptoPage("));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ((RegisterInterfaceActivity) shadowOf(web).getJavascriptInterface("register")).jumptoPage("index");
        // jumptoPage("index") finishes this screen and opens IndexActivity with "index" in its "s"
        // extra.
        TestUtil.idle();
        assertTrue(page.isFinishing());
        IndexActivity index = TestUtil.startNext(page, IndexActivity.class);
        assertEquals("index", index.getIntent().getStringExtra("s"));

        // With a page name that climbs out of its folder, the screen loads no URL at all.
        intent.putExtra("page", "a/../../x");
        page = Robolectric.buildActivity(RegisterInterfaceActivity.class, intent).setup().get();
        assertNull(shadowOf((WebView) page.findViewById(R.id.wv_register)).getLastLoadedUrl());
    }

    /** The phone's Wi-Fi network name and its active connection type. */
    private static void network(String ssid, int type) {
        Context app = RuntimeEnvironment.getApplication();
        // The Wi-Fi info carries the network name the screen reads.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // The active network is connected with the given type (Wi-Fi or mobile), which decides
        // whether the screen links or asks for the router.
        NetworkInfo active = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(active);
    }

    /** The text of the asset page a file:///android_asset URL names. */
    private static String asset(String url) throws Exception {
        // The first path segment must be android_asset; the rest is the path inside the assets.
        List<String> segments = Uri.parse(url).getPathSegments();
        assertEquals("android_asset", segments.get(0));
        String path = TextUtils.join("/", segments.subList(1, segments.size()));
        InputStream in = MainApplication.getInstance().getAssets().open(path);
        // The \A delimiter makes the whole stream one token. An empty asset would throw
        // NoSuchElementException here.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }
}
