package com.baidu.mapapi.map;

/** Stand-in for the Baidu Map SDK's OverlayOptions (the SDK is not served by any registry): base of what addOverlay takes. */
public abstract class OverlayOptions {
}
