/*
 * Robolectric tests of the app's Wi-Fi setup flow for the machine, covering three screens. The
 * tips screen comes first. The network list has two modes: action "1" finds the machine's access
 * point in the phone's own scan, and action "0" lists networks fetched from the machine. The
 * password screen sends the choice. setUp gives the phone Wi-Fi, a GPS provider and fine location,
 * starts a ProvisioningServer over TLS with two networks and points the app's client at it through
 * a system property; tearDown stops it. Checks that depend on the server go through waitFor, which
 * keeps the main looper running while it polls.
 */
package com.ralvomex.zhipao.core.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvomex.zhipao.R;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import provisioning.ProvisioningServer;

/** The machine's Wi-Fi setup through its screens, against the provisioning stand-in over TLS. */
@RunWith(RobolectricTestRunner.class)
public class WifiProvisioningTest {
    /**
     * The SSID of the machine's own access point. Joined with phoneJoined it counts as connected
     * to the machine, and in a scan it is the one entry the find list keeps.
     */
    private static final String MACHINE_AP = "Rockchip-Echo-4F2A";

    private Application app;
    private WifiManager wifiManager;
    /**
     * Started anew before each test and stopped after it; some tests start extra servers of their
     * own and stop them in finally.
     */
    private ProvisioningServer machine;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        wifiManager = app.getSystemService(WifiManager.class);
        wifiManager.setWifiEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Loads server.p12 from the test resources; the server's address comes back from
        // getBaseUrl.
        machine = startMachine("server.p12");
        // The two networks the machine offers; the select list must end with exactly these two
        // entries.
        machine.addNetwork("HomeNet", "02:11:22:33:44:01", "[WPA2-PSK-CCMP][ESS]", 2437, -48);
        machine.addNetwork("Office", "02:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", 5180, -71);
        // Must follow the server's start, since the property takes the server's actual base URL.
        pointClientAt(machine);
    }

    @After
    public void tearDown() {
        machine.stop();
    }

    private ProvisioningServer startMachine(String keyFile) throws Exception {
        return ProvisioningServer.start(0, getClass().getResourceAsStream("/wifi-provisioning/" + keyFile), "provisioning");
    }

    /** The setting read by WifiProvisioningClient.getInstance; the cached client is dropped so it is read again. */
    private static void pointClientAt(ProvisioningServer server) throws Exception {
        System.setProperty("zhipao.provisioning", server.getBaseUrl());
        // The static field is cleared by reflection on a null receiver. This must follow every
        // change of server within a test, as sendFailuresReachThePasswordScreen does twice.
        Field instance = WifiProvisioningClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void phoneJoined(String ssid) {
        // Sets both the SSID that WifiManager reports and a connected Wi-Fi entry in
        // ConnectivityManager, so the screens see the phone joined to that network whichever one
        // they ask.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifiManager).setConnectionInfo(info);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times with 20 ms pauses, about ten seconds, giving other threads time
        // and then running what they posted to the main looper. The final assert fails the test if
        // the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void assertListNotOpened(Activity activity) {
        // Drains every activity the screen started. An intent without an explicit component
        // passes, so only an opened WifiListActivity fails.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotEquals(WifiListActivity.class.getName(),
                    started.getComponent() == null ? null : started.getComponent().getClassName());
        }
    }

    private static boolean toastIs(int stringId) {
        // False when no toast has been shown yet, because the latest toast text then does not
        // equal the string.
        return RuntimeEnvironment.getApplication().getString(stringId).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void provisionsTheMachineThroughTheScreens() throws Exception {
        phoneJoined("HomeNet");
        // The phone sees the home network and the machine's open access point; the find list must
        // drop the home network.
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "02:11:22:33:44:01", "[WPA2-PSK-CCMP][ESS]", -50, 2437),
                ShadowScanResult.newInstance(MACHINE_AP, "02:aa:bb:cc:dd:ee", "[ESS]", -40, 2412)));

        // Tips: the phone is not on the machine's access point, so the list looks for it.
        WifiTipsActivity tips = Robolectric.buildActivity(WifiTipsActivity.class).setup().get();
        // While the phone is on the home network, the tips screen opens the list in find mode.
        tips.findViewById(R.id.findDevice).performClick();
        Intent findIntent = shadowOf(tips).getNextStartedActivity();
        assertEquals("1", findIntent.getAction());

        // The phone's scan shows only the machine; tapping it joins the phone to it.
        WifiListActivity find = Robolectric.buildActivity(WifiListActivity.class, findIntent).setup().get();
        ListView apList = find.findViewById(R.id.wifi_listview);
        assertEquals(1, apList.getAdapter().getCount());
        // The list finishes only after the join, so the test waits for isFinishing before reading
        // the next intent.
        apList.performItemClick(null, 0, 0);
        waitFor(() -> find.isFinishing());
        Intent selectIntent = shadowOf(find).getNextStartedActivity();
        assertEquals("0", selectIntent.getAction());

        // The list now comes from the machine over TLS; picking a network opens the password screen.
        WifiListActivity select = Robolectric.buildActivity(WifiListActivity.class, selectIntent).setup().get();
        ListView networkList = select.findViewById(R.id.wifi_listview);
        // The select list fills asynchronously from the machine; both networks must arrive before
        // one is tapped.
        waitFor(() -> networkList.getAdapter().getCount() == 2);
        networkList.performItemClick(null, 0, 0);
        Intent inputIntent = shadowOf(select).getNextStartedActivity();
        // The chosen SSID travels to the password screen as the ssid extra and prefills its name
        // field.
        assertEquals("HomeNet", inputIntent.getStringExtra("ssid"));

        WifiInputActivity input = Robolectric.buildActivity(WifiInputActivity.class, inputIntent).setup().get();
        assertEquals("HomeNet", ((EditText) input.findViewById(R.id.wifi_name_et)).getText().toString());
        ((EditText) input.findViewById(R.id.wifi_pwd_et)).setText("correct horse ");
        input.findViewById(R.id.sendWifi).performClick();
        waitFor(() -> toastIs(R.string.wifi_send_success));

        // Exactly one setup reached the machine. It holds the SSID, the password without its
        // trailing space, and confirm set.
        assertEquals(1, machine.getSetups().size());
        ProvisioningServer.Setup setup = machine.getSetups().get(0);
        assertEquals("HomeNet", setup.ssid);
        assertEquals("correct horse", setup.pwd);
        assertTrue(setup.confirm);
        // the typed password is kept for the next time
        assertEquals("correct horse ", app.getSharedPreferences("rk_echo", 0).getString("HomeNet", null));
        // but never written to the system log
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Every log message is scanned for the password text, whatever its tag or level.
            assertFalse(item.msg, item.msg.contains("correct horse"));
        }
    }

    @Test
    public void refreshWhileTheMachineStillScansListsEachNetworkOnce() throws Exception {
        // A separate server that begins with a single network, so the list is still waiting on the
        // machine when refresh is tapped.
        ProvisioningServer scanning = startMachine("server.p12");
        try {
            // one network so far: the list keeps asking the machine
            scanning.addNetwork("HomeNet", "02:11:22:33:44:01", "[WPA2-PSK-CCMP][ESS]", 2437, -48);
            pointClientAt(scanning);
            WifiListActivity select = Robolectric.buildActivity(WifiListActivity.class,
                    new Intent(app, WifiListActivity.class).setAction("0")).setup().get();
            // Refresh sits in the action bar's custom view; it is tapped before the second network
            // exists.
            select.getSupportActionBar().getCustomView().findViewById(R.id.Refresh).performClick();
            scanning.addNetwork("Office", "02:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", 5180, -71);
            // the first scan and the refresh both get the machine's two networks
            waitFor(() -> ShadowLog.getLogs().stream().filter(l -> l.msg.contains("Office")).count() >= 2);
            // One more idle delivers a list update that may have been posted after the second log
            // line.
            shadowOf(Looper.getMainLooper()).idle();
            ListView networkList = select.findViewById(R.id.wifi_listview);
            // Both answers carried the same two networks, yet each appears once.
            assertEquals(2, networkList.getAdapter().getCount());
        } finally {
            // This server is stopped even when an assertion fails; the machine from setUp is
            // stopped by tearDown.
            scanning.stop();
        }
    }

    @Test
    public void sendFailuresReachThePasswordScreen() throws Exception {
        // The phone is on the machine's access point, so only the password and the server decide
        // the outcome.
        phoneJoined(MACHINE_AP);
        Intent intent = new Intent(app, WifiInputActivity.class).putExtra("ssid", "HomeNet");
        WifiInputActivity input = Robolectric.buildActivity(WifiInputActivity.class, intent).setup().get();
        EditText pwd = input.findViewById(R.id.wifi_pwd_et);

        // too short: refused on the phone
        pwd.setText("short");
        input.findViewById(R.id.sendWifi).performClick();
        // Checked at once, with no waitFor, because no other thread takes part in this refusal.
        assertTrue(toastIs(R.string.error_pwd));

        // a machine whose certificate res/raw/ca does not vouch for: the TLS handshake fails
        ProvisioningServer impostor = startMachine("untrusted.p12");
        try {
            pointClientAt(impostor);
            pwd.setText("correct horse");
            input.findViewById(R.id.sendWifi).performClick();
            waitFor(() -> toastIs(R.string.wifi_send_fail));
            // The untrusted server recorded no setup.
            assertTrue(impostor.getSetups().isEmpty());
        } finally {
            impostor.stop();
        }

        // the machine gone from the network
        pointClientAt(machine);
        machine.stop();
        // The previous step already left the fail toast. Clearing it keeps the next waitFor from
        // passing on that old toast.
        ShadowToast.reset();
        input.findViewById(R.id.sendWifi).performClick();
        // Sending to the stopped machine fails the same way.
        waitFor(() -> toastIs(R.string.wifi_send_fail));

        // the phone left the machine's access point: nothing is sent
        phoneJoined("HomeNet");
        input.findViewById(R.id.sendWifi).performClick();
        // Checked at once: with the phone off the machine's access point, the screen refuses
        // before any request.
        assertTrue(toastIs(R.string.device_not_connected));
        // The machine's record is still empty after all four attempts.
        assertTrue(machine.getSetups().isEmpty());
    }

    @Test
    public void tipsScreenNeedsLocationAndWifiFirst() throws Exception {
        WifiTipsActivity tips = Robolectric.buildActivity(WifiTipsActivity.class).setup().get();

        // no location permission yet: it is asked for, and a refusal is explained
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tips.findViewById(R.id.findDevice).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(tips).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // The request is answered by hand as denied, using the request code the screen passed.
        tips.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        waitFor(() -> toastIs(R.string.permission_location_denied_msg));
        assertListNotOpened(tips);

        // Wi-Fi off: the dialog offers to turn it on
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        wifiManager.setWifiEnabled(false);
        tips.findViewById(R.id.findDevice).performClick();
        // The confirm button of the latest dialog turns Wi-Fi on and dismisses the dialog, and
        // still no list is opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        assertTrue(wifiManager.isWifiEnabled());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertListNotOpened(tips);
    }

    @Test
    public void opensEachScreen() throws Exception {
        phoneJoined(MACHINE_AP);
        // Each screen goes through its full setup lifecycle while the phone is on the machine's
        // access point.
        ActivityController<WifiTipsActivity> tips = Robolectric.buildActivity(WifiTipsActivity.class).setup();
        assertNotNull(tips.get().findViewById(R.id.findDevice));

        // Both list modes are opened in turn and taken down, so their teardown runs too.
        for (String mode : new String[] {"1", "0"}) {
            ActivityController<WifiListActivity> list = Robolectric.buildActivity(WifiListActivity.class,
                    new Intent(app, WifiListActivity.class).setAction(mode)).setup();
            assertNotNull(list.get().findViewById(R.id.wifi_listview));
            list.pause().stop().destroy();
        }

        ActivityController<WifiInputActivity> input = Robolectric.buildActivity(WifiInputActivity.class,
                new Intent(app, WifiInputActivity.class).putExtra("ssid", "HomeNet")).setup();
        assertNotNull(input.get().findViewById(R.id.sendWifi));
        // The input screen's title sits in the action bar's custom view.
        TextView title = input.get().getSupportActionBar().getCustomView().findViewById(R.id.actionTitle);
        assertEquals(app.getString(R.string.wifi_input_title), title.getText().toString());
    }
}
