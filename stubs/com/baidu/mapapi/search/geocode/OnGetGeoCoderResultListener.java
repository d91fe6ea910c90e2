// Stand-in for the Baidu Map SDK's geocoder (com.baidu.mapapi.search.geocode), which is not served here.
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {

    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
