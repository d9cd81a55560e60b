package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Baidu Map SDK's BaiduMap (the SDK is not served by any registry). It draws
 * nothing; it keeps the overlays it is given.
 */
public class BaiduMap {
    private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void animateMapStatus(MapStatusUpdate update) {
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }

    public List<OverlayOptions> getOverlays() {
        return Collections.unmodifiableList(overlays);
    }
}
