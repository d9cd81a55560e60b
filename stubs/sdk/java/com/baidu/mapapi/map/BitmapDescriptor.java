package com.baidu.mapapi.map;

/** Stand-in for the Baidu Map SDK's BitmapDescriptor (the SDK is not served by any registry): names the icon resource. */
public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
