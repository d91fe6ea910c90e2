/*
 * A plain holder filled by WifiConnector.getScanResults. All five fields can be set, but only
 * signalLevel and ssid can be read back. flags holds the scan's capabilities text.
 */
package com.ralvomex.zhipao.core.wifi.model;

/**
 * One Wi-Fi network as a scan reports it; every field is kept as the text the report gives
 * (signalLevel is a dBm number such as "-45").
 */
public class ScanResultItem {
    private String bssid;
    private String flags;
    private String frequency;
    private String signalLevel;
    private String ssid;

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setFlags(String flags) {
        this.flags = flags;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    /**
     * Returned as stored text. A numeric comparison needs Integer.parseInt first; for example,
     * "-45" parses to -45.
     */
    public String getSignalLevel() {
        return signalLevel;
    }

    public void setSignalLevel(String signalLevel) {
        this.signalLevel = signalLevel;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
