/*
 * Two blocking steps for joining the machine's network. getScanResults filters WifiManager's
 * cached scan down to networks with the device prefix and copies each into a ScanResultItem.
 * connect reuses or adds an open-network configuration, enables it, and polls WifiStateHelper
 * until the phone reports being on that SSID. Both reach WifiManager through the context held by
 * WifiStateHelper, so WifiStateHelper.init must have run before either is used.
 */
package com.ralvomex.zhipao.core.wifi.connect;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.ralvomex.zhipao.core.wifi.helper.WifiStateHelper;
import com.ralvomex.zhipao.core.wifi.model.ScanResultItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the machine's own access point (an open network named "Rockchip-Echo-...") in the phone's
 * Wi-Fi scan and joins the phone to it through WifiManager.
 */
public class WifiConnector {
    /** Name prefix of the machine's access point. */
    public static final String DEVICE_SSID_PREFIX = "Rockchip-Echo-";
    /**
     * connect checks every POLL_INTERVAL_MS until CONNECT_TIMEOUT_MS has passed, which is about 75
     * checks.
     */
    private static final long CONNECT_TIMEOUT_MS = 15000;
    private static final long POLL_INTERVAL_MS = 200;

    /**
     * Created on the first getInstance. The synchronized getter keeps two threads from creating
     * two instances.
     */
    private static WifiConnector instance;

    public static synchronized WifiConnector getInstance() {
        if (instance == null) {
            instance = new WifiConnector();
        }
        return instance;
    }

    /** Through the context the application gave WifiStateHelper.init. */
    private WifiManager wifiManager() {
        return (WifiManager) WifiStateHelper.getInstance().getContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * The machine access points in the phone's latest scan results; a new scan is started so a
     * later call (the refresh button) sees fresh ones.
     */
    public List<ScanResultItem> getScanResults() {
        WifiManager wifiManager = wifiManager();
        List<ScanResultItem> items = new ArrayList<>();
        List<ScanResult> results = wifiManager.getScanResults();
        wifiManager.startScan();
        if (results == null) {
            return items;
        }
        for (ScanResult result : results) {
            // Networks with a null SSID, and every network without the prefix, are skipped. An
            // empty list means none was in the cached scan.
            if (result.SSID == null || !result.SSID.startsWith(DEVICE_SSID_PREFIX)) {
                continue;
            }
            ScanResultItem item = new ScanResultItem();
            item.setBssid(result.BSSID);
            item.setFlags(result.capabilities);
            // Frequency in MHz and level in dBm are turned into text. Example: 2437 and -45 become
            // "2437" and "-45".
            item.setFrequency(String.valueOf(result.frequency));
            item.setSignalLevel(String.valueOf(result.level));
            item.setSsid(result.SSID);
            items.add(item);
        }
        return items;
    }

    /**
     * Joins the open network ssid and waits until the phone is on it. Blocks, so it must run off
     * the UI thread. Returns 1 when connected, 0 when the wait timed out and -1 when Wi-Fi is off
     * or the system refused the network.
     */
    public int connect(String ssid) {
        WifiManager wifiManager = wifiManager();
        if (!wifiManager.isWifiEnabled()) {
            return -1;
        }
        // WifiConfiguration stores SSIDs inside double quotes, so the name is quoted both to match
        // saved entries and to create a new one. Example: abc becomes "abc".
        String quotedSsid = "\"" + ssid + "\"";
        int networkId = -1;
        List<WifiConfiguration> configured = wifiManager.getConfiguredNetworks();
        if (configured != null) {
            for (WifiConfiguration config : configured) {
                if (quotedSsid.equals(config.SSID)) {
                    networkId = config.networkId;
                    break;
                }
            }
        }
        // When no saved network has that name, a new one is added with key management NONE, that
        // is, open. addNetwork returns -1 when the system refuses it.
        if (networkId == -1) {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = quotedSsid;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            networkId = wifiManager.addNetwork(config);
        }
        // Passing true to enableNetwork disables the other saved networks, which steers the phone
        // to this one.
        if (networkId == -1 || !wifiManager.enableNetwork(networkId, true)) {
            return -1;
        }
        wifiManager.reconnect();
        WifiStateHelper state = WifiStateHelper.getInstance();
        long deadline = System.currentTimeMillis() + CONNECT_TIMEOUT_MS;
        while (System.currentTimeMillis() < deadline) {
            // The connection state and the quote-stripped SSID must both match, so being connected
            // to another network keeps the loop waiting. An interrupt ends the wait with 0, the
            // same as a timeout.
            if (state.isConnected() && ssid.equals(state.getCurrentSsid())) {
                return 1;
            }
            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                return 0;
            }
        }
        return 0;
    }
}
