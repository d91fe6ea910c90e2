// Stand-in for the Baidu Map SDK's BitmapDescriptor (com.baidu.mapapi.map), which is not served here.
package com.baidu.mapapi.map;

/**
 * A marker icon: the drawable resource it comes from.
 */
public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
