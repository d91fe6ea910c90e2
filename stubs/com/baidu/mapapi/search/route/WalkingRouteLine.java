// Stand-in for the Baidu Map SDK's route search (com.baidu.mapapi.search), which is not served here.
package com.baidu.mapapi.search.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A walking route. Parcelable, so that it can travel in an Intent.
 */
public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> implements Parcelable {

    /** One step through the given points; the length is the sum of their distances. */
    WalkingRouteLine(List<LatLng> points) {
        steps.add(new WalkingStep(new ArrayList<>(points)));
        double metres = 0;
        for (int i = 1; i < points.size(); i++) {
            metres += DistanceUtil.getDistance(points.get(i - 1), points.get(i));
        }
        // The length here is the sum of the straight legs between the given points, rounded to
        // whole metres. The SDK takes a route's length from its search service instead.
        distance = (int) Math.round(metres);
    }

    private WalkingRouteLine(Parcel in) {
        distance = in.readInt();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            steps.add(new WalkingStep(in.createTypedArrayList(LatLng.CREATOR)));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(distance);
        out.writeInt(steps.size());
        for (WalkingStep step : steps) {
            out.writeTypedList(step.wayPoints);
        }
    }

    public static final Creator<WalkingRouteLine> CREATOR = new Creator<WalkingRouteLine>() {
        @Override
        public WalkingRouteLine createFromParcel(Parcel in) {
            return new WalkingRouteLine(in);
        }

        @Override
        public WalkingRouteLine[] newArray(int size) {
            return new WalkingRouteLine[size];
        }
    };

    public static class WalkingStep {

        private final List<LatLng> wayPoints;

        WalkingStep(List<LatLng> wayPoints) {
            this.wayPoints = wayPoints;
        }

        public List<LatLng> getWayPoints() {
            return wayPoints;
        }
    }
}
