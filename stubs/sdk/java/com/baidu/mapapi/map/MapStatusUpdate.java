package com.baidu.mapapi.map;

/** Stand-in for the Baidu Map SDK's MapStatusUpdate (the SDK is not served by any registry): the status to move to. */
public class MapStatusUpdate {
    private final MapStatus mapStatus;

    MapStatusUpdate(MapStatus mapStatus) {
        this.mapStatus = mapStatus;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }
}
