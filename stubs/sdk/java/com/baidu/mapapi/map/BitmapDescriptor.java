package com.baidu.mapapi.map;

/** Stand-in for the Baidu Map SDK's BitmapDescriptor (the SDK is not served by any registry): an icon the stand-in does not draw. */
public class BitmapDescriptor {
    BitmapDescriptor(int resourceId) {
    }
}
