// Stand-in for the Baidu Map SDK's geocoder (com.baidu.mapapi.search.geocode), which is not served here.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The description of a point: its coordinates. There is no place data, so no POIs.
 */
public class ReverseGeoCodeResult extends SearchResult {

    private final LatLng location;

    ReverseGeoCodeResult(LatLng location) {
        this.location = location;
        error = location == null ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
    }

    public List<?> getPoiList() {
        return Collections.emptyList();
    }

    public String getSematicDescription() {
        return location == null ? null
                : String.format(Locale.US, "%.5f, %.5f", location.latitude, location.longitude);
    }
}
