// Stand-in for the Baidu Map SDK's Overlay (com.baidu.mapapi.map), which is not served here.
package com.baidu.mapapi.map;

/**
 * Something added to a BaiduMap with addOverlay; kept by the map until removed.
 */
public class Overlay {

    BaiduMap map;

    public void remove() {
        if (map != null) {
            map.overlays.remove(this);
            map = null;
        }
    }
}
