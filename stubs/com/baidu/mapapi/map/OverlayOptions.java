// Stand-in for the Baidu Map SDK's OverlayOptions (com.baidu.mapapi.map), which is not served here.
package com.baidu.mapapi.map;

/**
 * What to add to the map; BaiduMap.addOverlay makes the overlay from it.
 */
public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
