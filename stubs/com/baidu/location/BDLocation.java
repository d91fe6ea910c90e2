// Stand-in for the Baidu Location SDK (com.baidu.location), which is not served here.
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One fix, read from an Android Location. There is no address data: the address is the
 * point's coordinates as text (when asked for), the place names are null.
 */
public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final Location fix;
    private final boolean withAddress;

    BDLocation(Location fix, boolean withAddress) {
        this.fix = fix;
        this.withAddress = withAddress;
    }

    public int getLocType() {
        // Only 61 or 161 come out here. The exception and server-error codes above are never
        // returned, while the SDK reports them when a fix fails.
        return LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
    }

    public double getLatitude() {
        return fix.getLatitude();
    }

    public double getLongitude() {
        return fix.getLongitude();
    }

    /** Accuracy radius in metres. */
    public float getRadius() {
        return fix.getAccuracy();
    }

    public String getAddrStr() {
        return withAddress ? String.format(Locale.US, "%.5f, %.5f", fix.getLatitude(), fix.getLongitude()) : null;
    }

    public String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(fix.getTime()));
    }

    /** km/h. */
    public float getSpeed() {
        return fix.getSpeed() * 3.6f;
    }

    public double getAltitude() {
        return fix.getAltitude();
    }

    public float getDirection() {
        return fix.getBearing();
    }

    public int getSatelliteNumber() {
        return fix.getExtras() == null ? 0 : fix.getExtras().getInt("satellites");
    }

    public String getLocationID() {
        return null;
    }

    public String getCountry() {
        return null;
    }

    public String getCountryCode() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getCityCode() {
        return null;
    }

    public String getDistrict() {
        return null;
    }

    public String getStreet() {
        return null;
    }

    public String getStreetNumber() {
        return null;
    }

    public String getLocationDescribe() {
        return null;
    }

    public List<?> getPoiList() {
        return null;
    }

    public String getBuildingID() {
        return null;
    }

    public String getBuildingName() {
        return null;
    }

    public String getFloor() {
        return null;
    }

    /** The SDK's carrier code; 0 = unknown. */
    public int getOperators() {
        // Always 0 here, whatever carrier the device uses.
        return 0;
    }
}
