// Stand-in for the Baidu Map SDK's route search (com.baidu.mapapi.search), which is not served here.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Arrays;

/**
 * Plans routes without a server: a walking route goes straight from the start to the end.
 * Results arrive later on the main thread, as from the SDK.
 */
public class RoutePlanSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /** Start and end closer than a metre give ST_EN_TOO_NEAR; a missing one RESULT_NOT_FOUND. */
    public boolean walkingSearch(WalkingRoutePlanOption option) {
        LatLng from = option.from == null ? null : option.from.location;
        LatLng to = option.to == null ? null : option.to.location;
        final WalkingRouteResult result = new WalkingRouteResult();
        if (from == null || to == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else if (DistanceUtil.getDistance(from, to) < 1) {
            result.error = SearchResult.ERRORNO.ST_EN_TOO_NEAR;
        } else {
            result.error = SearchResult.ERRORNO.NO_ERROR;
            result.routeLines.add(new WalkingRouteLine(Arrays.asList(from, to)));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetWalkingRouteResult(result);
                }
            }
        });
        // This stub always returns true. The SDK's return value says whether the search request
        // could be sent.
        return true;
    }
}
