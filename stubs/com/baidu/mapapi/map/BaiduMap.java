// Stand-in for the Baidu Map SDK's BaiduMap (com.baidu.mapapi.map), which is not served here.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The map behind a MapView. Overlays are kept as objects (nothing is rendered); the status
 * (centre, zoom) maps screen pixels to points, so taps on the view become map clicks and the
 * info window sits at its point. Load and snapshot callbacks come later on the main thread.
 */
public class BaiduMap {

    private final MapView mapView;
    /** The SDK opens on Beijing at level 12. */
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
    final List<Overlay> overlays = new ArrayList<>();
    private InfoWindow infoWindow;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private boolean indoorEnabled = true;
    private OnMapClickListener mapClickListener;
    private OnMapStatusChangeListener statusChangeListener;
    private OnMarkerClickListener markerClickListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMapStatus(MapStatusUpdate update) {
        // Fires only the one-argument onMapStatusChangeStart and onMapStatusChangeFinish, once for
        // each update; onMapStatusChange and the start callback that takes a reason are never
        // called in this stub, while the SDK calls them too, for example while the user drags the
        // map.
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(status);
        }
        status = update.applyTo(status, mapView.getWidth(), mapView.getHeight());
        mapView.requestLayout();
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeFinish(status);
        }
    }

    /** Moves at once: the stand-in has no animation. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    /**
     * This flag and the data set below are only stored: the stub draws no location dot, while the
     * SDK's map shows the position given to setMyLocationData once the layer is enabled.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void setIndoorEnable(boolean enabled) {
        indoorEnabled = enabled;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    /** Adds the window's view to the map view, over its point. */
    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        mapView.addView(window.view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            mapView.removeView(infoWindow.view);
            infoWindow = null;
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Called once the map view is on screen. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        mapView.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    /** The map view drawn into a bitmap, handed over on the main thread. */
    public void snapshot(final SnapshotReadyCallback callback) {
        mapView.post(new Runnable() {
            @Override
            public void run() {
                callback.onSnapshotReady(mapView.drawToBitmap());
            }
        });
    }

    /** A tap at view pixel (x, y): a visible marker within 24 dp, else the map point there. */
    void onTap(float x, float y) {
        float radius = 24 * mapView.getResources().getDisplayMetrics().density;
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay overlay = overlays.get(i);
            if (overlay instanceof Marker && ((Marker) overlay).visible) {
                Point p = toScreen(((Marker) overlay).position);
                if (Math.hypot(p.x - x, p.y - y) <= radius) {
                    if (markerClickListener != null && markerClickListener.onMarkerClick((Marker) overlay)) {
                        return;
                    }
                    break;
                }
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(fromScreen(x, y));
        }
    }

    /** Places the info window's view so that its bottom centre is yOffset pixels off its point. */
    void layoutInfoWindow() {
        if (infoWindow == null) {
            return;
        }
        View v = infoWindow.view;
        Point p = toScreen(infoWindow.position);
        int left = p.x - v.getMeasuredWidth() / 2;
        int top = p.y + infoWindow.yOffset - v.getMeasuredHeight();
        v.layout(left, top, left + v.getMeasuredWidth(), top + v.getMeasuredHeight());
    }

    void clear() {
        hideInfoWindow();
        overlays.clear();
        mapClickListener = null;
        statusChangeListener = null;
        markerClickListener = null;
    }

    private Point toScreen(LatLng point) {
        double mpp = MapStatus.metresPerPixel(status.zoom);
        double dx = (point.longitude - status.target.longitude) * MapStatus.METRES_PER_DEGREE
                * Math.cos(Math.toRadians(status.target.latitude)) / mpp;
        double dy = (status.target.latitude - point.latitude) * MapStatus.METRES_PER_DEGREE / mpp;
        return new Point((int) Math.round(mapView.getWidth() / 2.0 + dx),
                (int) Math.round(mapView.getHeight() / 2.0 + dy));
    }

    private LatLng fromScreen(float x, float y) {
        double mpp = MapStatus.metresPerPixel(status.zoom);
        double lat = status.target.latitude - (y - mapView.getHeight() / 2.0) * mpp / MapStatus.METRES_PER_DEGREE;
        double lng = status.target.longitude + (x - mapView.getWidth() / 2.0) * mpp
                / (MapStatus.METRES_PER_DEGREE * Math.cos(Math.toRadians(status.target.latitude)));
        return new LatLng(lat, lng);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }
}
