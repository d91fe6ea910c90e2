// Stand-in for the Baidu Map SDK's BitmapDescriptorFactory (com.baidu.mapapi.map), which is not served here.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

    /** Needs no Context: the resource is only named here. */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
